/*
 * Lists the subfolders and song files of one card folder in an implicit List and shows it as soon
 * as it is built. Choosing a folder opens a new screen for it with the same library, so each level
 * is its own screen. Any other choice returns to the main canvas, and a chosen song is then added
 * by an AddSongTask on a new thread, given the folder URL joined with the entry name.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import kg.KuGouPlayer;

/**
 * The add screen: the folders and songs of a card folder. Picking a folder opens it; picking a
 * song adds it to the library.
 */
final class SongListScreen extends List implements CommandListener {
    private final MusicLibrary library;
    private final String folder;

    SongListScreen(MusicLibrary library, String folder) {
        super(folder, List.IMPLICIT);
        this.library = library;
        this.folder = folder;
        try {
            // The folder must end in "/", since entry names are appended to it; if listing fails,
            // the screen is still shown with whatever was appended.
            FileConnection dir = (FileConnection) Connector.open(folder, Connector.READ);
            for (Enumeration names = dir.list(); names.hasMoreElements();) {
                String name = (String) names.nextElement();
                // Folder entries end in "/", which tells them apart from files; files that are not
                // songs are left out.
                if (name.endsWith("/") || PlaylistStore.isSong(name))
                    append(name, null);
            }
            dir.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        addCommand(MusicLibrary.backCommand);
        setCommandListener(this);
        KuGouPlayer.display.setCurrent(this);
    }

    static MusicLibrary libraryOf(SongListScreen screen) {
        return screen.library;
    }

    public void commandAction(Command command, Displayable displayable) {
        // The selected name is read first, while this screen is still the one shown.
        String name = getSelectedIndex() < 0 ? null : getString(getSelectedIndex());
        if (command == SELECT_COMMAND && name.endsWith("/")) {
            new SongListScreen(library, folder + name);
            return;
        }
        // The main canvas is shown before the add starts, so the slow file read runs in the
        // background.
        KuGouPlayer.mainCanvas.back(KuGouPlayer.display);
        if (command == SELECT_COMMAND)
            new Thread(new AddSongTask(this, folder + name)).start();
    }
}
