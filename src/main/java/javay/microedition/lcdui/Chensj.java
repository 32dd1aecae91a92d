/*
 * Draws the app's main screen and keeps it refreshed. paint stacks the song library, the order
 * screen, any open dialog and the bottom message, in that order, so later layers cover earlier
 * ones. Key presses go to the library, which routes them on. run is a 100 ms loop that repaints
 * when the shared AppState flags ask for it, while the order screen is not ready, and once more
 * when a message runs out.
 */
package javay.microedition.lcdui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import kg.KuGouPlayer;
import unnamed.AppState;
import unnamed.Dialog;
import unnamed.Navigator;
import unnamed.NetUtil;
import unnamed.Resources;

/**
 * The main canvas: the library list, the order screen over it, then the dialog and the message.
 * A thread repaints it when a flag asks for it and while the order screen is busy.
 */
public class Chensj extends Canvas implements Navigator, Runnable {

    protected void paint(Graphics g) {
        int width = getWidth(), height = getHeight();
        KuGouPlayer.library.paint(g, width, height);
        // The order screen starts fontHeights[26] + 4 pixels down, below the title bar.
        KuGouPlayer.order.paint(g, 0, Resources.fontHeights[26] + 4, width, height);
        // Resets the clip, which the order screen's painting may have narrowed, so the dialog and
        // message are not cut off.
        g.setClip(0, 0, width, height);
        Dialog dialog = AppState.dialogs.current;
        if (dialog != null)
            dialog.draw(g, Resources.layout[3], Resources.layout[4], Resources.panel.width(), Resources.panel.height());
        if (NetUtil.messageTicks > 0) {
            g.setClip(0, 0, width, height);
            g.setFont(Resources.fonts[26]);
            g.setColor(0x404040);
            // The message bar sits one bar above the bottom edge: with a font height of 16 and a
            // height of 320, it fills y 280 to 299, and its text's bottom is at 298.
            g.fillRect(0, height - 2 * Resources.fontHeights[26] - 8, width, Resources.fontHeights[26] + 4);
            g.setColor(0xFFFFFF);
            g.drawString(NetUtil.message, width / 2, height - Resources.fontHeights[26] - 6, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    protected void keyPressed(int keyCode) {
        KuGouPlayer.library.keyPressed(keyCode);
        // Repaints at once instead of waiting for the next tick of run.
        repaint();
    }

    /** Returns to this canvas in full-screen mode. */
    public void back(Display display) {
        display.setCurrent(this);
        setFullScreenMode(true);
        // Asks run for a repaint on its next tick.
        AppState.fullRedraw = true;
    }

    public void run() {
        while (true) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt is the only way this loop ends.
                return;
            }
            // Counts the message down only while it is showing, and is true just on the tick it
            // reaches zero, so one last repaint clears it.
            boolean messageEnds = NetUtil.messageTicks > 0 && --NetUtil.messageTicks == 0;
            if (AppState.repaintNeeded || AppState.redraw || AppState.fullRedraw || AppState.finished
                    || !KuGouPlayer.order.isReady() || messageEnds) {
                // Clears every flag before repainting, so one repaint answers all of them.
                AppState.repaintNeeded = AppState.redraw = AppState.fullRedraw = AppState.finished = false;
                repaint();
            }
        }
    }
}
