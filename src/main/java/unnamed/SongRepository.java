package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Reads tags and audio facts of mp3, wav and wma files and writes ID3v1 tags to mp3 files.
 */
public final class SongRepository {
    /** MPEG bitrates in kbps: MPEG-1 layers I, II, III, then MPEG-2/2.5 layer I and II/III. */
    private static final int[][] BITRATES = {
        {0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448},
        {0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384},
        {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
        {0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256},
        {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}
    };
    /**
     * Indexed by the two channel-mode bits of a frame header, 0 to 3.
     */
    private static final String[] MODES = {"Стерео", "Joint Stereo", "Dual", "Моно"};

    /**
     * Reads a song file; throws IOException when it cannot be opened or does not exist. A short
     * or broken file keeps what was read before the error.
     */
    public static SongInfo readSong(String path) throws IOException {
        // Made first so its format picks the parser.
        SongInfo s = new SongInfo(path);
        FileConnection fc = (FileConnection) Connector.open(path, Connector.READ);
        try {
            // Opening does not need the file to exist, so a missing file is reported here.
            if (!fc.exists()) {
                throw new IOException("No file " + path);
            }
            s.fileSize = fc.fileSize();
            // Parse errors, including index runs past short buffers, are swallowed. Only opening
            // or a missing file throws.
            try {
                if (s.format.equals("mp3")) {
                    readMp3(fc, s);
                } else if (s.format.equals("wav") || s.format.equals("wma")) {
                    InputStream in = fc.openInputStream();
                    try {
                        if (s.format.equals("wav")) {
                            readWav(in, s);
                        } else {
                            readWma(in, s);
                        }
                    } finally {
                        in.close();
                    }
                }
            } catch (Exception e) {
                // Broken data: the facts read so far are kept.
            }
        } finally {
            fc.close();
        }
        // An untagged or unreadable song still gets a title: the file name without folder or
        // extension.
        if (s.title.length() == 0) {
            s.title = baseName(path);
        }
        return s;
    }

    /** ID3v1 at the end, then the first MPEG frame after an ID3v2 tag, with Xing/VBRI data. */
    private static void readMp3(FileConnection fc, SongInfo s) throws IOException {
        long end = s.fileSize, start = 0;
        // ID3v1 is the last 128 bytes; a shorter file has none.
        byte[] b = end >= 128 ? readAt(fc, end - 128, 128) : new byte[0];
        if (is(b, 0, "TAG")) {
            // end marks where audio stops, so the tag is not counted in the duration.
            end -= 128;
            s.title = text(b, 3, 30);
            s.artist = text(b, 33, 30);
            s.setAlbum(text(b, 63, 30));
            s.setYear(text(b, 93, 4));
            int g = b[127] & 0xFF;
            // Genre bytes past the list, such as 255, give "".
            s.setGenre(g < GenreList.names.length ? GenreList.names[g] : "");
        }
        b = readAt(fc, 0, 10);
        if (is(b, 0, "ID3")) {
            // The size is four 7-bit bytes plus the 10-byte header, plus 10 more when footer flag
            // 0x10 is set. For example, size bytes 00 00 02 01 give 10 + 257 = 267.
            start = 10 + ((b[6] & 0x7F) << 21 | (b[7] & 0x7F) << 14 | (b[8] & 0x7F) << 7
                    | (b[9] & 0x7F)) + ((b[5] & 0x10) != 0 ? 10 : 0);
        }
        // Only the first 16 KB after the tag are searched for a frame header.
        b = readAt(fc, start, 16384);
        int i = 0, v, l, r, f;
        while (true) {
            // Runs off the end of the buffer (and so stops) when no frame header is found.
            v = b[i + 1] >> 3 & 3;
            l = b[i + 1] >> 1 & 3;
            r = b[i + 2] >> 4 & 15;
            f = b[i + 2] >> 2 & 3;
            // Needs 0xFF, three more sync bits, a version other than reserved 1, a layer other
            // than 0, a bitrate index other than 0 and 15, and a rate index other than 3.
            if (b[i] == -1 && (b[i + 1] & 0xE0) == 0xE0 && v != 1 && l != 0 && r != 0 && r != 15
                    && f != 3) {
                break;
            }
            i++;
        }
        int mode = b[i + 3] >> 6 & 3;
        s.bitrate = BITRATES[v == 3 ? 3 - l : l == 3 ? 3 : 4][r];
        // Halved for MPEG-2 (v 2) and quartered for MPEG-2.5. For example, index 0 gives 44100,
        // 22050 or 11025.
        s.sampleRate = new int[] {44100, 48000, 32000}[f] >> (v == 3 ? 0 : v == 2 ? 1 : 2);
        s.channelMode = MODES[mode];
        s.copyright = (b[i + 3] & 8) != 0;
        s.original = (b[i + 3] & 4) != 0;
        // Samples per frame: 384 for layer I, 576 for layer III outside MPEG-1, otherwise 1152.
        int spf = l == 3 ? 384 : l == 1 && v != 3 ? 576 : 1152;
        // Xing/Info follows the 4-byte header and side info: 32 bytes (17 mono) for MPEG-1,
        // otherwise 17 (9 mono).
        int x = i + 4 + (v == 3 ? (mode == 3 ? 17 : 32) : (mode == 3 ? 9 : 17));
        // Audio bytes from this frame to the end, with both tags left out.
        long frames = -1, bytes = end - start - i;
        if (is(b, x, "Xing") || is(b, x, "Info")) {
            // An Info header is not VBR; only Xing sets the flag.
            s.vbr = b[x] == 'X';
            // The frame count is present only when flag bit 0 is set, right after the 4 flag
            // bytes.
            if ((b[x + 7] & 1) != 0) {
                frames = be32(b, x + 8);
            }
        } else if (is(b, i + 36, "VBRI")) {
            s.vbr = true;
            frames = be32(b, i + 50);
        }
        // For example, 10000 frames * 1152 / 44100 = 261 s. 4,000,000 bytes over them averages 122
        // kbps.
        if (frames > 0) {
            // The header frame's own bitrate may differ from the stream's, so the average is used.
            s.duration = (int) (frames * spf / s.sampleRate);
            s.bitrate = (int) (bytes * 8 * s.sampleRate / (frames * spf * 1000));
        } else {
            // The header bitrate is never 0 (index 0 was rejected). For example, 4,000,000 bytes
            // at 128 kbps give 250 s.
            s.duration = (int) (bytes * 8 / (s.bitrate * 1000));
        }
    }

    /** RIFF WAVE: the fmt chunk and the data chunk size. */
    private static void readWav(InputStream in, SongInfo s) throws IOException {
        byte[] b = read(in, 12);
        if (!is(b, 0, "RIFF") || !is(b, 8, "WAVE")) {
            return;
        }
        long rate = 0;
        // Runs until the data chunk. A stream that ends first fails in skip or le, which ends the
        // read.
        while (true) {
            b = read(in, 8);
            long n = le(b, 4, 4);
            if (is(b, 0, "data")) {
                // Data bytes over bytes per second. For example, 1,764,000 bytes at 176,400 give
                // 10 s.
                s.duration = (int) (n / rate);
                return;
            }
            // An odd-sized chunk is followed by a pad byte, hence n + (n & 1).
            byte[] d = body(in, n + (n & 1), is(b, 0, "fmt "));
            if (d.length > 0) {
                // fmt body: channels at 2, sample rate at 4, bytes per second at 8.
                s.channelMode = channels(le(d, 2, 2));
                s.sampleRate = (int) le(d, 4, 4);
                rate = le(d, 8, 4);
                s.bitrate = (int) (rate * 8 / 1000);
            }
        }
    }

    /** ASF: File Properties, the audio Stream Properties and Content Description objects. */
    private static void readWma(InputStream in, SongInfo s) throws IOException {
        byte[] b = read(in, 30);
        // The 30-byte header object: a 16-byte GUID, a 64-bit size, then the object count at 24.
        if (le(b, 0, 4) != 0x75B22630L) {
            return;
        }
        // Header objects are told apart by the first 32 bits of their GUIDs.
        for (long count = le(b, 24, 4); count > 0; count--) {
            b = read(in, 24);
            long id = le(b, 0, 4);
            // Each size counts its own 24 header bytes. Only the three parsed kinds keep their
            // body.
            byte[] d = body(in, le(b, 16, 8) - 24,
                    id == 0x8CABDCA1L || id == 0xB7DC0791L || id == 0x75B22633L);
            if (id == 0x8CABDCA1L) {
                // Play duration is in 100 ns units and preroll in ms. For example, 2,000,000,000 /
                // 10000 - 3000 = 197,000 ms gives 197 s.
                s.duration = (int) ((le(d, 40, 8) / 10000 - le(d, 56, 8)) / 1000);
            } else if (id == 0xB7DC0791L && le(d, 0, 4) == 0xF8699E40L) {
                // Audio format data starts at 54: codec id, channels at 56, sample rate at 58,
                // bytes per second at 62.
                int codec = (int) le(d, 54, 2);
                // Other codec ids leave wmVersion null.
                s.wmVersion = codec == 0x160 ? "1" : codec == 0x161 ? "2" : codec == 0x162 ? "Pro"
                        : codec == 0x163 ? "Lossless" : null;
                s.channelMode = channels(le(d, 56, 2));
                s.sampleRate = (int) le(d, 58, 4);
                s.bitrate = (int) (le(d, 62, 4) * 8 / 1000);
            } else if (id == 0x75B22633L) {
                // Title and author lengths in bytes are at 0 and 2. The strings start at 10, after
                // five 2-byte lengths.
                int t = (int) le(d, 0, 2);
                s.title = utf16(d, 10, t);
                s.artist = utf16(d, 10 + t, (int) le(d, 2, 2));
            }
        }
    }

    /**
     * Writes title, artist, album, year and genre as an ID3v1 tag into the song's mp3 file,
     * over the old tag (keeping its comment) or appended. False on any failure.
     */
    public static boolean saveTags(SongInfo info, boolean id3v2, boolean id3v1) {
        // ID3v2 tags are not written, so the id3v2 flag changes nothing.
        if (!id3v1 || !"mp3".equals(info.getFormat())) {
            return false;
        }
        FileConnection fc = null;
        try {
            // READ_WRITE is needed for the in-place write below.
            fc = (FileConnection) Connector.open(info.getPath(), Connector.READ_WRITE);
            if (!fc.exists()) {
                return false;
            }
            long off = fc.fileSize();
            // An old tag is reused so its bytes 97 to 126 survive; a new tag starts zero-filled.
            byte[] t = off >= 128 ? readAt(fc, off - 128, 128) : new byte[0];
            if (is(t, 0, "TAG")) {
                off -= 128;
            } else {
                t = new byte[128];
            }
            put(t, 0, 3, "TAG");
            put(t, 3, 30, info.getTitle());
            put(t, 33, 30, info.getArtist());
            put(t, 63, 30, info.getAlbum());
            put(t, 93, 4, info.getYear());
            // 255 unless a name matches. A later match overwrites an earlier one.
            t[127] = (byte) 255;
            for (int i = 0; i < GenreList.names.length; i++) {
                if (GenreList.names[i].equals(info.getGenre())) {
                    t[127] = (byte) i;
                }
            }
            // Offset writes replace the old tag; writing from the end appends.
            OutputStream out = fc.openOutputStream(off);
            try {
                out.write(t);
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (fc != null) {
                    fc.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /** Returns {title, artist} with nulls as ""; an empty title may become the file name. */
    public static String[] splitSong(SongInfo song, boolean useFileName) {
        String title = song.getTitle() == null ? "" : song.getTitle();
        if (title.length() == 0 && useFileName) {
            title = baseName(song.getPath());
        }
        return new String[] {title, song.getArtist() == null ? "" : song.getArtist()};
    }

    /** The file name without folder and extension. */
    private static String baseName(String path) {
        // With no '/', lastIndexOf gives -1 and the whole path is kept. A leading dot (".mp3") is
        // not taken as an extension.
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    private static String channels(long n) {
        return n == 1 ? "Моно" : n == 2 ? "Стерео" : null;
    }

    /** True when b holds the ASCII text s at offset o. */
    private static boolean is(byte[] b, int o, String s) {
        if (o < 0 || o + s.length() > b.length) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (b[o + i] != s.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    private static long le(byte[] b, int o, int n) {
        long v = 0;
        while (n-- > 0) {
            // Builds from the last byte down. For example, bytes 10 27 give 0x2710 = 10000.
            v = v << 8 | b[o + n] & 0xFF;
        }
        return v;
    }

    private static long be32(byte[] b, int o) {
        // The first byte is widened to long so a set top bit stays positive. For example, FF 00 00
        // 00 gives 4278190080.
        return (b[o] & 0xFFL) << 24 | (b[o + 1] & 0xFF) << 16 | (b[o + 2] & 0xFF) << 8
                | b[o + 3] & 0xFF;
    }

    /** UTF-8 text of an ID3v1 field, cut at the first zero byte, trailing spaces trimmed. */
    private static String text(byte[] b, int o, int n) throws IOException {
        int k = 0;
        while (k < n && b[o + k] != 0) {
            k++;
        }
        while (k > 0 && b[o + k - 1] == ' ') {
            k--;
        }
        return new String(b, o, k, "UTF-8");
    }

    /** Stores s as UTF-8 into an ID3v1 field, cut at a character boundary and zero-padded. */
    private static void put(byte[] t, int o, int n, String s) throws IOException {
        byte[] b = (s == null ? "" : s).getBytes("UTF-8");
        int k = Math.min(n, b.length);
        // Backs off UTF-8 continuation bytes (10xxxxxx) so no character is split. For example, "é"
        // in a 1-byte field leaves it empty.
        while (k > 0 && k < b.length && (b[k] & 0xC0) == 0x80) {
            k--;
        }
        for (int i = 0; i < n; i++) {
            t[o + i] = i < k ? b[i] : 0;
        }
    }

    /** UTF-16LE text of n bytes, up to a zero character. */
    private static String utf16(byte[] b, int o, int n) {
        StringBuffer sb = new StringBuffer();
        // Stops at a zero character or at an odd last byte.
        for (int i = 0; i + 1 < n && le(b, o + i, 2) != 0; i += 2) {
            sb.append((char) le(b, o + i, 2));
        }
        return sb.toString();
    }

    /** Reads up to n bytes at offset off of the file. */
    private static byte[] readAt(FileConnection fc, long off, int n) throws IOException {
        InputStream in = fc.openInputStream();
        try {
            // A stream cannot seek back, so each read opens a new one and skips forward.
            skip(in, off);
            return read(in, n);
        } finally {
            in.close();
        }
    }

    /** Reads up to n bytes; the array is shorter at the end of the stream. */
    private static byte[] read(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        int k = 0, r;
        // Stops early only when read returns -1 or 0.
        while (k < n && (r = in.read(b, k, n - k)) > 0) {
            k += r;
        }
        // A short read returns a trimmed copy, so length is the bytes actually read, and is()
        // checks bounds against it.
        if (k == n) {
            return b;
        }
        byte[] c = new byte[k];
        System.arraycopy(b, 0, c, 0, k);
        return c;
    }

    /** Passes an n-byte object body, returning up to 64 KB of it when keep is set. */
    private static byte[] body(InputStream in, long n, boolean keep) throws IOException {
        // Bodies over 64 KB are kept cut short, and the rest is skipped so the stream lands on the
        // next object.
        byte[] b = read(in, keep ? (int) Math.min(n, 65536) : 0);
        skip(in, n - b.length);
        return b;
    }

    private static void skip(InputStream in, long n) throws IOException {
        while (n > 0) {
            long k = in.skip(n);
            // skip may return 0 before the end; one read() tells the end (EOFException) from a
            // stall.
            if (k <= 0) {
                if (in.read() < 0) {
                    throw new EOFException();
                }
                k = 1;
            }
            n -= k;
        }
    }
}
