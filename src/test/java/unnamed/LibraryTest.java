/*
 * Checks, against the app that Host.start runs in the emulator, that the library lists the card's
 * song at start, shows a dialog for a folder with no songs, adds songs from the add screen and by
 * a typed path and writes them to the stored playlist, and reports a failure for a path that does
 * not exist. All tests share one running MIDlet and one card, so songs added by one test stay
 * listed for the tests after it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Host.*;

import java.io.File;
import java.util.Vector;

import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import kg.KuGouPlayer;
import org.junit.BeforeClass;
import org.junit.Test;

public class LibraryTest {
    @BeforeClass
    public static void startApp() throws Exception {
        start();
    }

    /**
     * Uses contains with a new SongInfo built from the path, so the result depends on how SongInfo
     * defines equality.
     */
    static boolean listed(String path) {
        return MusicLibrary.songViewOf(KuGouPlayer.library).contains(new SongInfo(path));
    }

    @Test
    public void startListsTheSongsOfTheCardFolder() {
        SongInfo song = KuGouPlayer.library.selectedSong();
        assertEquals("file:///e/music/song.mp3", song.getPath());
        assertEquals("Track", song.title);
    }

    @Test
    public void emptyFolderShowsTheDialog() throws Exception {
        new File(card, "empty").mkdirs();
        // The global playlist name and folder are saved so the finally block can restore them even
        // if the loader throws, because other tests read AppState.currentPath.
        String list = AppState.playlistFileName, folder = AppState.currentPath;
        AppState.playlistFileName = "none.m3u";
        AppState.currentPath = "file:///e/empty/";
        try {
            // The loader runs on this thread, so the dialog is already set when run returns and
            // the test does not wait for it.
            new PlaylistLoader(KuGouPlayer.library).run();
        } finally {
            AppState.playlistFileName = list;
            AppState.currentPath = folder;
        }
        assertTrue(AppState.dialogs.current.message.startsWith("Не удалось найти песни"));
        AppState.dialogs.close();
    }

    @Test
    public void addsFromTheAddScreenAndByPathAndKeepsThem() throws Exception {
        download("free", new File(card, "picked.mp3"));
        download("list", new File(card, "typed.mp3"));
        // Job 4 is expected to open a List of card files. The loop selects picked.mp3 by its shown
        // name.
        menu(4);
        List screen = shown(List.class);
        for (int i = 0; i < screen.size(); i++)
            if (screen.getString(i).equals("picked.mp3"))
                screen.setSelectedIndex(i, true);
        // Cleared first so the wait sees only this add's message, not one left by an earlier test.
        NetUtil.message = null;
        command(screen, List.SELECT_COMMAND);
        until(() -> "Успешно добавлено!".equals(NetUtil.message));
        assertTrue(listed("file:///e/picked.mp3"));

        // Job 5 is expected to open a TextBox for a typed path.
        menu(5);
        TextBox input = shown(TextBox.class);
        input.setString("file:///e/typed.mp3");
        command(input, MusicLibrary.okCommand);
        until(() -> listed("file:///e/typed.mp3"));

        // A fresh PlaylistStore scans the folder again, which shows the two additions were written
        // out and not only kept in memory.
        PlaylistStore restarted = new PlaylistStore();
        assertTrue(restarted.scan(AppState.currentPath) >= 3);
        Vector songs = (Vector) restarted.playlists.get(PlaylistStore.playlistPath());
        assertTrue(songs.contains(new SongInfo("file:///e/picked.mp3")));
        assertTrue(songs.contains(new SongInfo("file:///e/typed.mp3")));
    }

    @Test
    public void addingAMissingPathFails() throws Exception {
        NetUtil.message = null;
        new AddSongDirectTask(KuGouPlayer.library, "file:///e/gone.mp3").run();
        assertEquals("Не удалось добавить!", NetUtil.message);
        // After the failed add, the busy state must be back at 0.
        assertEquals(0, AppState.busyState);
    }
}
