package unnamed;

/**
 * One song file: its URL, its tags, the audio facts filled by SongRepository and the display
 * data cached by the list painter.
 */
public final class SongInfo {
    /**
     * title and artist are public and written directly by SongRepository; the other tags go
     * through setters.
     */
    public String title = "", artist = "";
    private String album = "", year = "", genre = "";
    /**
     * Fixed at construction. equals and hashCode use path only.
     */
    final String path, format;
    /** Audio facts; -1 marks an unknown number. */
    int bitrate = -1, sampleRate = -1, duration;
    boolean vbr, original, copyright;
    String channelMode, wmVersion;
    long fileSize;
    /**
     * Filled and read by the list painter; this class never sets or clears them.
     */
    private Object cachedData;
    private String cachedText;

    /** The path is a full file URL such as file:///e/music/a.mp3. */
    public SongInfo(String path) {
        // A null path becomes "", so equals and hashCode never meet null.
        this.path = path == null ? "" : path;
        int dot = this.path.lastIndexOf('.');
        format = dot > this.path.lastIndexOf('/') ? this.path.substring(dot + 1).toLowerCase() : "";
    }
    public String getTitle() {
        return title;
    }
    public String getArtist() {
        return artist;
    }
    public String getAlbum() {
        return album;
    }
    public String getYear() {
        return year;
    }
    /** A name from GenreList.names, or "". */
    public String getGenre() {
        return genre;
    }
    /** The lower-case file name extension, such as "mp3", "wav" or "wma". */
    public String getFormat() {
        return format;
    }
    /** In kbps; for an mp3 with a Xing/Info/VBRI header, the average. */
    public int getBitrate() {
        return bitrate;
    }
    public boolean isVbr() {
        return vbr;
    }
    /** In Hz. */
    public int getSampleRate() {
        return sampleRate;
    }
    public String getChannelMode() {
        return channelMode;
    }
    public boolean isOriginal() {
        return original;
    }
    public boolean isCopyright() {
        return copyright;
    }
    public String getWmVersion() {
        return wmVersion;
    }
    /** In seconds. */
    public int getDuration() {
        return duration;
    }
    /** In bytes. */
    public long getFileSize() {
        return fileSize;
    }
    public String getPath() {
        return path;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public void setArtist(String artist) {
        this.artist = artist;
    }
    public void setAlbum(String album) {
        this.album = album;
    }
    public void setYear(String year) {
        this.year = year;
    }
    public void setGenre(String genre) {
        this.genre = genre;
    }
    public Object getCachedData() {
        return cachedData;
    }
    public void setCachedData(Object cachedData) {
        this.cachedData = cachedData;
    }
    public String getCachedText() {
        return cachedText;
    }
    public void setCachedText(String cachedText) {
        this.cachedText = cachedText;
    }
    /** Songs are equal when their paths are. */
    public boolean equals(Object o) {
        return o instanceof SongInfo && path.equals(((SongInfo) o).path);
    }
    /**
     * Matches equals, so equal songs hash alike.
     */
    public int hashCode() {
        return path.hashCode();
    }
}
