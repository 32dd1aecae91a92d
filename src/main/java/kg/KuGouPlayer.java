/*
 * Starts the app once. It loads the settings, sizes resources to the full-screen canvas, builds
 * the order screen and the library that uses it, shows the canvas, then starts its repaint thread
 * and the library's background loading.
 */
package kg;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import javay.microedition.lcdui.Chensj;

import unnamed.AppState;
import unnamed.MusicLibrary;
import unnamed.MusicOrder;
import unnamed.Resources;

/** The MIDlet: reads the settings, builds the library, the order screen and the main canvas. */
public class KuGouPlayer extends MIDlet {
    public static KuGouPlayer midlet;
    public static Display display;
    public static Chensj mainCanvas;
    public static MusicLibrary library;
    public static MusicOrder order;

    protected void startApp() {
        // A later startApp, after a pause, keeps the existing state instead of building it again.
        if (midlet != null)
            return;
        midlet = this;
        display = Display.getDisplay(this);
        AppState.load(this);
        Chensj canvas = new Chensj();
        canvas.setFullScreenMode(true);
        // Runs after full-screen mode is set, so the sizes are the whole screen's.
        Resources.load(canvas.getWidth(), canvas.getHeight());
        order = new MusicOrder();
        // The order screen is built first because the library needs it.
        library = new MusicLibrary(order);
        mainCanvas = canvas;
        display.setCurrent(canvas);
        new Thread(canvas).start();
        library.start();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
