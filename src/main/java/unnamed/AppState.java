package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Static settings and flags shared by the screens and worker threads. Settings a user sets come
 * from the MIDlet's properties (the .jad); the values here are their defaults.
 */
public final class AppState {
    /** Set by workers when the canvas must repaint. */
    public static volatile boolean repaintNeeded, redraw, fullRedraw, finished;
    /** 3 while songs are being added to the library, 0 otherwise. */
    public static volatile int busyState;
    /** Song file suffixes the library reads. */
    public static final String[] fileSuffixes = {".mp3", ".wav", ".wma"};
    /** The order server's address, ending in '/'. */
    public static String serverUrl = "http://127.0.0.1:8080/";
    /** The billing service's address, ending in '/'. */
    public static String billingUrl = "http://127.0.0.1:8080/";
    /** Card folder (without the file:/// scheme) and its music folder, where songs are read and downloaded. */
    public static String baseDir = "e/";
    public static String musicDir = "music/";
    /** Folder scanned for songs at start. */
    public static String currentPath;
    /** Folder holding DDong/mybestlist/, and the playlist file name there. */
    public static String rootPath = "file:///e/";
    public static String playlistFileName = "default.m3u";
    /** Connection mode: 1 connects directly; any other mode goes through an operator gateway. */
    public static int fetchMode = 1;
    public static Dialogs dialogs = new Dialogs();
    public static DownloadList downloads = new DownloadList();
    public static PaymentInfo paymentInfo;
    public static int screenWidth = 240, screenHeight = 320, screenMode;
    public static Image[] digitImages;
    /** Progress masks: each character indexes digitImages. */
    public static final String[] bitMasks = {"00000000", "10000000", "11000000", "11100000", "11110000",
            "11111000", "11111100", "11111110", "11111111"};

    /** Reads the settings from the MIDlet's properties. */
    public static void load(MIDlet midlet) {
        // A property set to an empty value overrides the default with "".
        serverUrl = property(midlet, "Order-Server", serverUrl);
        billingUrl = property(midlet, "Billing-Server", billingUrl);
        baseDir = property(midlet, "Card-Dir", baseDir);
        musicDir = property(midlet, "Music-Dir", musicDir);
        rootPath = property(midlet, "Playlist-Dir", rootPath);
        // A Connection-Mode that is not a whole number throws NumberFormatException here.
        fetchMode = Integer.parseInt(property(midlet, "Connection-Mode", "" + fetchMode));
        // Only the exact value "true" turns downloads off.
        downloads.offline = "true".equals(midlet.getAppProperty("Offline"));
        // Payment-Key has no default and is null when absent.
        paymentInfo = new PaymentInfo(midlet.getAppProperty("Payment-Key"), property(midlet, "Payment-Name", ""));
        // Built last, so the Card-Dir and Music-Dir read above apply.
        currentPath = "file:///" + baseDir + musicDir;
    }

    private static String property(MIDlet midlet, String name, String value) {
        String s = midlet.getAppProperty(name);
        return s == null ? value : s;
    }
}
