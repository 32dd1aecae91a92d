/*
 * Handles the save and back commands of the library's song edit form. Save writes the form into
 * editedSong. On success it clears songToUpdate's cached data and text and copies the new title
 * and artist into it, and an alert then reports the outcome over the main canvas. Both commands
 * reload the playlist store in playlist mode, return to the full-screen main canvas and set both
 * redraw flags.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import kg.KuGouPlayer;

final class SongEditListener implements CommandListener {
    
    private final SongInfo editedSong;
    /**
     * Distinct from editedSong: this is the entry that receives the new title and artist after a
     * successful save.
     */
    private final SongInfo songToUpdate;
    private final MusicLibrary owner;

    SongEditListener(MusicLibrary owner, SongInfo editedSong, SongInfo songToUpdate) {
        this.owner = owner;
        this.editedSong = editedSong;
        this.songToUpdate = songToUpdate;
    }

    @Override
    public void commandAction(Command command, Displayable displayable) {
        if (command == SongEditForm.saveCommand) {
            Alert alert;
            if (owner.songEditForm.saveSong(editedSong)) {
                // Both caches are cleared so values built from the old tags do not outlive the
                // edit.
                songToUpdate.setCachedData(null);
                songToUpdate.setCachedText(null);
                songToUpdate.title = editedSong.getTitle();
                songToUpdate.artist = editedSong.getArtist();
                alert = new Alert("Помощь", 
                        "Сохранено!", null, AlertType.INFO);
            } else {
                alert = new Alert("Помощь", 
                        "Не удалось.", null, AlertType.INFO);
            }
            // The reload runs whether the save succeeded or failed.
            if (owner.playlistMode) {
                MusicLibrary.playlistStoreOf(owner).reload();
            }
            // The alert is shown first and then gives way to the main canvas; full-screen mode and
            // both redraw flags are restored afterwards. The form is left before the alert comes,
            // as a form that an alert replaces keeps its text input on the keys on this host.
            final Alert shown = alert;
            KuGouPlayer.display.setCurrent(KuGouPlayer.mainCanvas);
            KuGouPlayer.display.callSerially(new Runnable() {
                public void run() {
                    KuGouPlayer.display.setCurrent(shown, KuGouPlayer.mainCanvas);
                }
            });
            KuGouPlayer.mainCanvas.setFullScreenMode(true);
            AppState.fullRedraw = true;
            AppState.redraw = true;
            return;
        }
        if (command == SongEditForm.backCommand) {
            if (owner.playlistMode) {
                MusicLibrary.playlistStoreOf(owner).reload();
            }
            // Back leaves the form without saving; nothing from the fields is copied into
            // editedSong.
            KuGouPlayer.display.setCurrent(KuGouPlayer.mainCanvas);
            KuGouPlayer.mainCanvas.setFullScreenMode(true);
            AppState.fullRedraw = true;
            AppState.redraw = true;
        }
    }
}
