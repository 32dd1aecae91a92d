package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Host.*;

import java.io.File;
import java.io.RandomAccessFile;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import kg.KuGouPlayer;
import org.junit.BeforeClass;
import org.junit.Test;

public class TagTest {
    @BeforeClass
    public static void startApp() throws Exception {
        start();
    }

    /**
     * Finds a form row by its label, or returns null if no row has it. A row with the label that
     * is not a TextField would throw a ClassCastException.
     */
    static String row(Form form, String label) {
        for (int i = 0; i < form.size(); i++)
            if (label.equals(form.get(i).getLabel()))
                return ((TextField) form.get(i)).getString();
        return null;
    }

    @Test
    public void editShowsTheSongAndSavesItsTags() throws Exception {
        SongInfo listed = KuGouPlayer.library.selectedSong();
        menu(3);
        Form form = shown(Form.class);
        assertEquals("Track", row(form, "Название:"));
        assertEquals("Tester", row(form, "Исполнитель:"));
        assertEquals("128kbps", row(form, "Качество:"));
        assertEquals("44100Hz", row(form, "Частота:"));
        assertEquals("Стерео", row(form, "Канал:"));
        assertEquals("3464", row(form, "Размер (bytes):"));
        assertEquals("file:///e/music/song.mp3", row(form, "Путь:"));

        ((TextField) form.get(0)).setString("Новая");
        ((TextField) form.get(1)).setString("Певец");
        command(form, SongEditForm.saveCommand);
        assertEquals("Сохранено!", shown(Alert.class).getString());
        assertEquals("Новая", listed.title);
        // The main canvas is painted on an offscreen 240×320 image before the cached text is
        // checked, and the test expects that text to show the new title and artist after the
        // paint.
        KuGouPlayer.library.paint(Image.createImage(240, 320).getGraphics(), 240, 320);
        assertEquals("Новая - Певец", listed.getCachedText());
        // Reading the file again shows the new tags reached the disk and the file size stayed at
        // 3464.
        SongInfo reread = SongRepository.readSong(listed.getPath());
        assertEquals("Новая", reread.getTitle());
        assertEquals("Певец", reread.getArtist());
        assertEquals(3464, reread.getFileSize());
    }

    @Test
    public void untaggedSongWithALongFileNameIsEditedAndSaved() throws Exception {
        // The name has 61 characters, more than the 30 bytes of an ID3v1 title field. The test
        // expects the form to show the whole name and the save to succeed.
        String name = "Tester-A_song_whose_file_name_is_longer_than_fifty_characters";
        File file = new File(card, "music/" + name + ".mp3");
        download("track", file);
        try (RandomAccessFile cut = new RandomAccessFile(file, "rw")) {
            // 8 × 417 = 3336 bytes keeps only the frames and drops the 128 tag bytes at the end.
            cut.setLength(8 * 417); // no ID3v1 tag: the title is the file name
        }
        MusicLibrary library = KuGouPlayer.library;
        SongInfo before = library.selectedSong(), song = new SongInfo("file:///e/music/" + name + ".mp3");
        new AddSongDirectTask(library, song.getPath()).run();
        // Selects the added song so menu job 3 edits it and not song.mp3.
        library.selected = MusicLibrary.songViewOf(library).indexOf(song);
        try {
            menu(3);
            Form form = shown(Form.class);
            assertEquals(name, row(form, "Название:"));
            command(form, SongEditForm.saveCommand);
            assertEquals("Сохранено!", shown(Alert.class).getString());
        } finally {
            library.selected = MusicLibrary.songViewOf(library).indexOf(before);
        }
    }

    @Test
    public void savingAGoneFileFailsAndBackReturns() throws Exception {
        SongInfo listed = KuGouPlayer.library.selectedSong();
        String title = listed.title;
        menu(3);
        Form form = shown(Form.class);
        ((TextField) form.get(0)).setString("Другая");
        File file = new File(card, "music/song.mp3"), away = new File(card, "away.mp3");
        // The file is moved away so the save cannot find it. The finally block moves it back, even
        // if the save throws, because the other tests use song.mp3.
        assertTrue(file.renameTo(away));
        try {
            command(form, SongEditForm.saveCommand);
        } finally {
            away.renameTo(file);
        }
        assertEquals("Не удалось.", shown(Alert.class).getString());
        // After the failed save, the listed song must keep its old title in memory.
        assertEquals(title, listed.title);

        menu(3);
        // The back command of the edit form must bring back the main canvas.
        command(shown(Form.class), SongEditForm.backCommand);
        until(() -> KuGouPlayer.display.getCurrent() == KuGouPlayer.mainCanvas);
    }
}
