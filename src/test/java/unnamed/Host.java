package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import kg.KuGouPlayer;
import org.microemu.app.Headless;
import server.OrderServer;

/** Starts the order server stand-in and the MIDlet in the headless emulator, once per test JVM. */
final class Host {
    static OrderServer server;
    /** The emulated card e. */
    static File card;

    /**
     * Idempotent and synchronized because every test class calls it in the same JVM. Only the
     * first call starts the server and the emulator, and later calls reuse them.
     */
    static synchronized void start() throws Exception {
        if (server != null)
            return;
        // Port 0 lets the system pick a free port, and base() reports the one actually bound.
        server = new OrderServer(0);
        File home = new File(System.getProperty("user.home"));
        card = new File(home, ".microemulator/filesystem/e");
        if (card.exists())
            Files.walk(card.toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        new File(card, "music").mkdirs();
        // The "track" catalog file becomes the one song the app finds at start.
        download("track", new File(card, "music/song.mp3"));
        File jad = new File(home, "test.jad");
        Files.writeString(jad.toPath(), "MIDlet-1: Music,,kg.KuGouPlayer\nOrder-Server: " + server.base()
                + "\nBilling-Server: " + server.base() + "\nConnection-Mode: 1\n");
        // With the system class loader, the MIDlet's statics such as KuGouPlayer.library are the
        // same ones the tests read.
        Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", jad.getPath(), "kg.KuGouPlayer"});
        // Later tests rely on a song being selected, so start() does not return until the library
        // has loaded one.
        until(() -> KuGouPlayer.library != null && KuGouPlayer.library.selectedSong() != null);
    }

    /** Copies a catalog song's file from the server onto the card. */
    static void download(String name, File to) throws Exception {
        try (InputStream in = new URL(server.base() + "files/" + name + ".mp3").openStream()) {
            Files.write(to.toPath(), in.readAllBytes());
        }
    }

    static void until(BooleanSupplier condition) throws InterruptedException {
        // Waits at most 200 × 50 ms, about 10 s. The check after the loop also passes a condition
        // that turned true during the last sleep.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
            Thread.sleep(50);
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Presses keys on the main canvas. */
    static void key(int... keys) {
        for (int key : keys)
            KuGouPlayer.library.keyPressed(key);
    }

    /** Picks a job in the menu of the left soft key. */
    static void menu(int job) throws Exception {
        key(-6);
        List menu = KuGouPlayer.library.menu;
        // Selecting before the menu is current would act on a screen the user cannot see yet.
        until(() -> KuGouPlayer.display.getCurrent() == menu);
        menu.setSelectedIndex(job, true);
        command(menu, List.SELECT_COMMAND);
    }

    /** The screen shown next, once it is a screen of the type. */
    static <T> T shown(Class<T> type) throws InterruptedException {
        // The menu is itself a List, so it is excluded. Otherwise shown(List.class) right after
        // menu() would return the menu.
        until(() -> type.isInstance(KuGouPlayer.display.getCurrent()) && KuGouPlayer.display.getCurrent() != KuGouPlayer.library.menu);
        return type.cast(KuGouPlayer.display.getCurrent());
    }

    /** Runs a command of a screen as its soft key would. */
    static void command(Displayable screen, Command command) throws Exception {
        // MIDP has no public getter for a screen's listener, so this reaches the emulator's
        // declared getCommandListener by reflection.
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        listener.setAccessible(true);
        ((CommandListener) listener.invoke(screen)).commandAction(command, screen);
    }

    /** A server on this machine that answers every request with the text; BASE stands for its address. */
    static String rawServer(String answer) throws Exception {
        java.net.ServerSocket socket = new java.net.ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
        String base = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        Thread thread = new Thread(() -> {
            while (true) {
                try (java.net.Socket client = socket.accept()) {
                    InputStream in = client.getInputStream();
                    // Counts consecutive CR and LF characters, and any other character resets the
                    // count. Four in a row is the blank line that ends the request headers.
                    for (int c, n = 0; n < 4 && (c = in.read()) != -1;) // up to the empty line
                        n = c == '\r' || c == '\n' ? n + 1 : 0;
                    client.getOutputStream().write(answer.replace("BASE", base).getBytes("UTF-8"));
                } catch (java.io.IOException e) { // this client is gone; serve the next
                }
            }
        });
        // Daemon, so the endless accept loop does not keep the JVM alive after the tests.
        thread.setDaemon(true);
        thread.start();
        return base;
    }

    /** A closed port on this machine. */
    static String deadServer() throws Exception {
        // The socket closes on return, so nothing listens on the returned port and connections to
        // it fail.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }
}
