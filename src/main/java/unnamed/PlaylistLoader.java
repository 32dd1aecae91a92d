/*
 * Scans the current path for songs on a background runnable. When nothing is found it shows a help
 * dialog. Otherwise it takes the song vector the store holds under the best-list file key and
 * installs it in the library's song view. It then adds that same key back to the store.
 */
package unnamed;

import java.util.Vector;

final class PlaylistLoader implements Runnable {
    private final MusicLibrary owner;
    PlaylistLoader(MusicLibrary musicLibrary) {
        this.owner = musicLibrary;
    }
    public final void run() {
        if (AppState.currentPath == null) {
            return;
        }
        // The counter is reset before scanning so this pass counts from zero.
        MusicLibrary.playlistStoreOf(owner).scannedCount = 0;
        int n = MusicLibrary.playlistStoreOf(owner).scan(AppState.currentPath);
        // A count of zero or below ends the run here, so the library's songs are left as they
        // were.
        if (n <= 0) {
            AppState.dialogs.show(new 
                    Dialog("Помощь", 
                    "Не удалось найти песни пожалуйста, попробуйте добавить другие папки.", 
                    "Ок", null, 26));
            return;
        }
        // The lookup key is built the same way as the path added at the end, and both use rootPath
        // and playlistFileName as they stand when the run executes.
        Vector songs = (Vector) MusicLibrary.playlistStoreOf(owner).playlists.get(
                new StringBuffer().append(AppState.rootPath).
                append("DDong/mybestlist/").append(AppState.playlistFileName).toString());
        MusicLibrary.setSongs(owner, songs, MusicLibrary.songViewOf(owner));
        MusicLibrary.updateSongView(owner);
        MusicLibrary.playlistStoreOf(owner).addPath(new StringBuffer().append(AppState.rootPath).append("DDong/mybestlist/").
                append(AppState.playlistFileName).toString());
    }
}
