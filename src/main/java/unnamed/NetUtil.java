package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/** Drawing, text, URL and download helpers. */
public final class NetUtil {
    /** The message the canvas shows at the bottom, and how many ticks it stays. */
    public static String message;
    /**
     * The canvas thread takes one off every 100 ms, and the message hides at 0.
     */
    public static int messageTicks;

    public static void drawFrame(Resources.Panel panel, int x, int y, Graphics g) {
        g.setColor(0x203050);
        g.fillRoundRect(x, y, panel.width(), panel.height(), 12, 12);
        g.setColor(0x8090C0);
        // Drawn one pixel smaller so the right and bottom edges stay inside the panel.
        g.drawRoundRect(x, y, panel.width() - 1, panel.height() - 1, 12, 12);
    }

    /** Shows a short message on the canvas for the given number of ticks (100 ms each). */
    public static void showMessage(String text, int ticks) {
        message = text;
        messageTicks = ticks;
        AppState.repaintNeeded = true;
    }

    /** Formats a time given in 1/unitsPerSecond of a second as m:ss. */
    public static String formatTime(long time, int unitsPerSecond) {
        // For example, 125000 at 1000 units per second gives "2:05". A unitsPerSecond of 0 throws
        // ArithmeticException.
        long s = time / unitsPerSecond;
        return s / 60 + (s % 60 < 10 ? ":0" : ":") + s % 60;
    }

    /** Reads m:ss or h:mm:ss as seconds. */
    public static long parseTime(String text) {
        long s = 0;
        int start = 0;
        while (true) {
            int end = text.indexOf(':', start);
            // Each group multiplies what came before by 60: "1:02:03" gives 3723. An empty or
            // non-numeric group throws NumberFormatException.
            s = s * 60 + Long.parseLong(text.substring(start, end < 0 ? text.length() : end).trim());
            if (end < 0)
                return s;
            start = end + 1;
        }
    }

    /** Trims a URL, adds http:// when it has no scheme and escapes spaces. */
    public static String normalizeUrl(String url) {
        url = url.trim();
        if (url.indexOf("://") < 0)
            url = "http://" + url;
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c == ' ')
                b.append("%20");
            else
                b.append(c);
        }
        return b.toString();
    }

    /** The order request for a song on the order server. */
    public static String buildUrl(String songName, int startTime, int endTime) {
        // Only the song name is encoded; the times are plain integers.
        return AppState.serverUrl + "order?song=" + encode(songName) + "&start=" + startTime + "&end=" + endTime;
    }

    /** Hands a URL to the phone's browser. */
    public static void openUrl(String url, MIDlet midlet) throws ConnectionNotFoundException {
        midlet.platformRequest(url);
    }

    /** Forgets the payment account. */
    public static void resetSession() {
        AppState.paymentInfo = null;
    }

    /** Queues a download; false when the list does not take it. */
    public static boolean enqueueDownload(DownloadList list, DownloadTask task) {
        return list.add(task);
    }

    /** Percent-encodes text as UTF-8 for a URL query. */
    static String encode(String text) {
        StringBuffer b = new StringBuffer();
        try {
            byte[] bytes = text.getBytes("UTF-8");
            for (int i = 0; i < bytes.length; i++) {
                // Masked because Java bytes are signed. Letters, digits and "-_.~" stay as they
                // are, and every other byte becomes %XX: a space is "%20" and "é" is "%C3%A9".
                int c = bytes[i] & 0xFF;
                if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "-_.~".indexOf(c) >= 0)
                    b.append((char) c);
                else
                    b.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 15));
            }
        } catch (UnsupportedEncodingException e) {
        }
        return b.toString();
    }

    /** Breaks text into lines that fit the width, at '\n' and between words. */
    static Vector wrap(String text, Font font, int width) {
        Vector lines = new Vector();
        int start = 0;
        // "<=" lets a text ending in '\n' give a last empty line. An empty text gives one empty
        // line.
        while (start <= text.length()) {
            int nl = text.indexOf('\n', start);
            String para = text.substring(start, nl < 0 ? text.length() : nl);
            while (font.stringWidth(para) > width) {
                int cut = para.length() - 1;
                // Shrinks cut to the longest prefix that fits, stopping at 1.
                while (cut > 1 && font.substringWidth(para, 0, cut) > width)
                    cut--;
                int space = para.lastIndexOf(' ', cut);
                // Breaks at the last space at or before cut; a space at 0 is ignored so no empty
                // line is made.
                if (space > 0)
                    cut = space;
                lines.addElement(para.substring(0, cut));
                // trim drops the space the break left at the start of the rest.
                para = para.substring(cut).trim();
            }
            lines.addElement(para);
            if (nl < 0)
                break;
            start = nl + 1;
        }
        return lines;
    }

    /** Reads a whole stream as UTF-8 text. */
    static String readText(InputStream stream) throws IOException {
        return new String(readBytes(stream), "UTF-8");
    }

    /** Reads a whole stream and closes it. */
    static byte[] readBytes(InputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = stream.read(buffer)) != -1;)
            out.write(buffer, 0, n);
        // The stream is closed here; callers must not read it afterwards.
        stream.close();
        return out.toByteArray();
    }

    /** Splits "name=value" pairs at the separator into a table. */
    static Hashtable fields(String text, char separator) {
        // "a=1;b=2" with ';' gives a=1 and b=2. Names and values are trimmed, a value keeps any
        // later '=', and a repeated name keeps the last value.
        Hashtable table = new Hashtable();
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf(separator, start);
            if (end < 0)
                end = text.length();
            int eq = text.indexOf('=', start);
            // Skips pieces without '=' or with an empty name; an '=' past end belongs to the next
            // piece.
            if (eq > start && eq < end)
                table.put(text.substring(start, eq).trim(), text.substring(eq + 1, end).trim());
            start = end + 1;
        }
        return table;
    }

    /**
     * The default is returned only when the name is absent, not when its value is empty.
     */
    static String field(Hashtable table, String name, String value) {
        String s = (String) table.get(name);
        return s == null ? value : s;
    }
}
