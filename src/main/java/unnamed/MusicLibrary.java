/*
 * Holds the song list drawn on the main canvas and starts jobs on the selected song. keyPressed
 * sends keys in priority order: the order screen's dialog, then an open dialog, then the busy
 * order screen, then list movement. Fire opens the job menu, and commandAction runs the chosen job
 * through startJob, sometimes after a text box. The helpers copy a playlist into songView and
 * clamp the selection. paint scrolls the window so the selection stays on screen.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import kg.KuGouPlayer;

/**
 * The song list the main canvas shows, and the menu that starts every job on the selected song.
 */
public final class MusicLibrary implements CommandListener {
    /**
     * startJob works by index: 2 and 5 ask for text, 4 opens a song list screen, 0 and 1 set the
     * order track, 6 asks for feedback, and 3 opens the tag editor.
     */
    static final String[] JOBS = {"Заказать", "Загрузить мелодию", "Заказ по названию", "Изменить теги",
            "Добавить", "Добавить путь", "Отзыв"};
    static final Command okCommand = new Command("Ок", Command.OK, 0);
    static final Command backCommand = new Command("Назад", Command.BACK, 0);
    private final PlaylistStore store = new PlaylistStore();
    /**
     * The songs shown, copied from a playlist by setSongs. selected and top index into it.
     */
    private final Vector songView = new Vector();
    private final MusicOrder order;
    SongEditForm songEditForm;
    /** True while the list shows a playlist of the store. */
    boolean playlistMode;
    /** The selected row and the first row on screen. */
    int selected, top;
    /**
     * Choosing an item in an IMPLICIT list sends SELECT_COMMAND to commandAction, which reaches
     * its last branch.
     */
    final List menu = new List("Меню", List.IMPLICIT, JOBS, null);
    TextBox input;

    public MusicLibrary(MusicOrder order) {
        this.order = order;
        menu.addCommand(backCommand);
        menu.setCommandListener(this);
    }

    /** Loads the song list in the background. */
    public void start() {
        new Thread(new PlaylistLoader(this)).start();
    }

    static PlaylistStore playlistStoreOf(MusicLibrary lib) {
        return lib.store;
    }

    static Vector currentListOf(MusicLibrary lib) {
        return (Vector) lib.store.playlists.get(PlaylistStore.playlistPath());
    }

    static Vector songViewOf(MusicLibrary lib) {
        return lib.songView;
    }

    /** Shows the songs (none for null) in the view. */
    static void setSongs(MusicLibrary lib, Vector songs, Vector view) {
        // A null list leaves the view empty. playlistMode becomes true in either case.
        view.removeAllElements();
        for (int i = 0; songs != null && i < songs.size(); i++)
            view.addElement(songs.elementAt(i));
        lib.playlistMode = true;
    }

    static void updateSongView(MusicLibrary lib) {
        // Clamps the selection into the view: if selected is 7 and there are 5 songs, it becomes
        // 4. An empty view gives 0.
        lib.selected = Math.max(0, Math.min(lib.selected, lib.songView.size() - 1));
        AppState.redraw = true;
    }

    void refreshList(Vector list) {
        setSongs(this, list, songView);
        updateSongView(this);
    }

    SongInfo selectedSong() {
        // Null when the view is empty, since selected is then 0.
        return selected < songView.size() ? (SongInfo) songView.elementAt(selected) : null;
    }

    /** Keys of the main canvas: the order screen's while it is up, else the list's. */
    public void keyPressed(int key) {
        if (order.showDialog) {
            order.handleKey(key);
        } else if (AppState.dialogs.current != null) {
            if (key == -5 || key == -6 || key == -7)
                AppState.dialogs.close();
        } else if (order.orderMode || order.downloadMode || order.status == -3 || !order.isReady()) {
            if (key == -7) {
                order.cancelRequest();
                order.clearState();
            } else if ((key == -5 || key == -6) && !order.busy) {
                order.showForm(KuGouPlayer.display, KuGouPlayer.mainCanvas);
            }
        } else if (key == -1 && selected > 0) {
            selected--;
        } else if (key == -2 && selected < songView.size() - 1) {
            selected++;
        } else if (key == -5 || key == -6) {
            KuGouPlayer.display.setCurrent(menu);
        }
        // Set for every key, even ones that change nothing.
        AppState.redraw = true;
    }

    /** Menu entries and the text boxes of the jobs that ask for text. */
    public void commandAction(Command command, Displayable displayable) {
        if (command == backCommand) {
            // Back from the menu or from a text box returns to the canvas without running a job.
            KuGouPlayer.mainCanvas.back(KuGouPlayer.display);
        } else if (displayable == input) {
            KuGouPlayer.mainCanvas.back(KuGouPlayer.display);
            // The box's title, set from JOBS in startJob, tells which job opened it.
            if (input.getTitle().equals(JOBS[2])) {
                order.parseTitle(input.getString());
                order.showForm(KuGouPlayer.display, KuGouPlayer.mainCanvas);
            } else {
                // Adding songs from the typed path runs on its own thread.
                new Thread(new AddSongDirectTask(this, input.getString())).start();
            }
        } else {
            startJob(menu.getSelectedIndex(), selectedSong());
        }
    }

    private void startJob(int job, SongInfo song) {
        if (job == 2 || job == 5) {
            // Text is limited to 200 characters. Job 5 starts with the playlist folder filled in.
            input = new TextBox(JOBS[job], job == 5 ? AppState.rootPath : "", 200, TextField.ANY);
            input.addCommand(okCommand);
            input.addCommand(backCommand);
            input.setCommandListener(this);
            KuGouPlayer.display.setCurrent(input);
            return;
        }
        if (job == 4) {
            new SongListScreen(this, AppState.rootPath);
            return;
        }
        // Returns to the canvas before checking the song, so the menu closes even when nothing is
        // selected.
        KuGouPlayer.mainCanvas.back(KuGouPlayer.display);
        if (song == null)
            return;
        store.setCurrentSong(song);
        if (job == 0 || job == 1) {
            // The flag is true for job 0 and false for job 1.
            order.setTrack(song, store, job == 0);
        } else if (job == 6) {
            order.askFeedback(song.title + " - " + song.artist);
        } else {
            try {
                // Reads the tags again from the song's file. The edit listener gets both this copy
                // and the listed song.
                SongInfo edited = SongRepository.readSong(song.getPath());
                songEditForm = new SongEditForm(JOBS[3], new SongEditListener(this, edited, song));
                songEditForm.loadSong(edited);
                songEditForm.show(KuGouPlayer.display);
            } catch (IOException e) {
                NetUtil.showMessage("Не удалось.", 40);
            }
        }
    }

    /** Paints the list, with the selected row marked and the adding state at the bottom. */
    public void paint(Graphics g, int width, int height) {
        Font font = Resources.fonts[26];
        int line = font.getHeight() + 4;
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, width, height);
        g.setColor(0x203050);
        g.fillRect(0, 0, width, line);
        g.fillRect(0, height - line, width, line);
        g.setFont(font);
        g.setColor(0xFFFFFF);
        g.drawString("Библиотека (" + songView.size() + ")", 4, 2, Graphics.TOP | Graphics.LEFT);
        g.drawString(AppState.busyState == 3 ? "Добавление..." : "Меню", 4, height - 2, Graphics.BOTTOM | Graphics.LEFT);
        int rows = (height - 2 * line) / line;
        // Scrolls only as far as needed. With 14 rows, if selected is 20 and top is 0, top becomes
        // 7, so the selected song is on the last row.
        top = Math.max(Math.min(top, selected), selected - rows + 1);
        for (int i = top; i < songView.size() && i < top + rows; i++) {
            SongInfo song = (SongInfo) songView.elementAt(i);
            if (song.getCachedText() == null)
                song.setCachedText(song.artist == null || song.artist.length() == 0 ? song.title : song.title + " - " + song.artist);
            // Row 0 of the window starts one line down, below the title bar.
            int y = line * (i - top + 1);
            if (i == selected) {
                g.setColor(0xC0D0F0);
                g.fillRect(0, y, width, line);
            }
            g.setColor(0);
            g.drawString(song.getCachedText(), 4, y + 2, Graphics.TOP | Graphics.LEFT);
        }
    }
}
