package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * The library's playlists, from playlist path to a Vector of SongInfo. The playlist under
 * DDong/mybestlist/ is kept on the card as a file, one song path a line.
 */
final class PlaylistStore {
    /**
     * Only the entry for the current playlistPath() is read or written here.
     */
    Hashtable playlists = new Hashtable();
    /** Songs found by the last scan. */
    int scannedCount;
    private SongInfo currentSong;

    /** The path of the playlist the store works on. */
    static String playlistPath() {
        return AppState.rootPath + "DDong/mybestlist/" + AppState.playlistFileName;
    }

    /**
     * Creates the list on first use, so callers never get null.
     */
    private Vector songs() {
        Vector songs = (Vector) playlists.get(playlistPath());
        if (songs == null)
            playlists.put(playlistPath(), songs = new Vector());
        return songs;
    }

    /** Fills the playlist with its saved songs and the songs in the folder; the number found. */
    int scan(String folder) {
        // Reload first so the saved songs stay, and folder songs already listed are skipped.
        reload();
        addSongs(folder);
        save();
        return scannedCount;
    }

    /** Adds a song file, or every song in a folder, to the playlist and saves it. */
    void addPath(String path) {
        // A missing path is the caller's error here, while scan quietly adds nothing.
        if (!PathBuilder.exists(path))
            throw new IllegalArgumentException("Нет файла " + path);
        addSongs(path);
        save();
    }

    /** Reads the playlist again from its file. */
    void reload() {
        // Cleared before reading, so a missing or unreadable file leaves an empty playlist.
        songs().removeAllElements();
        try {
            FileConnection file = (FileConnection) Connector.open(playlistPath(), Connector.READ);
            if (file.exists()) {
                InputStream in = file.openInputStream();
                String text = NetUtil.readText(in);
                in.close();
                // Only lines ending in '\n' are taken. save ends every path with one.
                for (int start = 0, end; (end = text.indexOf('\n', start)) >= 0; start = end + 1)
                    add(text.substring(start, end));
            }
            file.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void addSongs(String path) {
        try {
            // A path ending in '/' is a folder. Only its direct entries are tried, and subfolders
            // are not entered.
            if (!path.endsWith("/")) {
                add(path);
                return;
            }
            FileConnection dir = (FileConnection) Connector.open(path, Connector.READ);
            Enumeration names = dir.list();
            while (names.hasMoreElements())
                add(path + names.nextElement());
            dir.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Adds a song file that is not in the playlist yet. */
    private void add(String path) {
        // Equality is by path, so a bare SongInfo tests membership. The file is read only for a
        // new song.
        if (!isSong(path) || songs().contains(new SongInfo(path)))
            return;
        try {
            songs().addElement(SongRepository.readSong(path));
            scannedCount++;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches the suffixes in AppState.fileSuffixes regardless of case.
     */
    static boolean isSong(String path) {
        String lower = path.toLowerCase();
        for (int i = 0; i < AppState.fileSuffixes.length; i++)
            if (lower.endsWith(AppState.fileSuffixes[i]))
                return true;
        return false;
    }

    private void save() {
        try {
            // Rewrites the whole file from the list in memory. create empties it first.
            FileConnection file = PathBuilder.create(playlistPath());
            OutputStream out = file.openOutputStream();
            Vector songs = songs();
            for (int i = 0; i < songs.size(); i++)
                out.write((((SongInfo) songs.elementAt(i)).getPath() + "\n").getBytes("UTF-8"));
            out.close();
            file.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    SongInfo getCurrentSong() {
        return currentSong;
    }

    void setCurrentSong(SongInfo song) {
        currentSong = song;
    }

    /** The current song's start and end; with no marks set, the whole song. */
    String getStartText() {
        return "0:00";
    }

    String getEndText() {
        return NetUtil.formatTime(currentSong == null ? 0 : currentSong.getDuration(), 1);
    }
}
