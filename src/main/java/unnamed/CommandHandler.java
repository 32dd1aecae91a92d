/*
 * Handles the order screen's two commands. Back drops the pending order, cancels its request and
 * returns to the full-screen main canvas. Save starts a RetryDownloadTask on a new thread. The
 * static accessors let that task read the session and screen and pass its dialog text back through
 * message.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import kg.KuGouPlayer;

/**
 * Command listener of MusicOrder's content box.
 */
final class CommandHandler implements CommandListener {
    private final MusicOrder screen;
    private final AuthRequest session;
    /**
     * Written by RetryDownloadTask through setMessage, and read back when it builds the dialog.
     */
    private String message;

    CommandHandler(MusicOrder screen, AuthRequest session) {
        this.screen = screen;
        this.session = session;
    }

    public final void commandAction(Command cmd, Displayable d) {
        if (cmd == MusicOrder.getBackCommand()) {
            MusicOrder.setOrder(screen, null);
            screen.cancelRequest();
            KuGouPlayer.display.setCurrent(KuGouPlayer.mainCanvas);
            KuGouPlayer.mainCanvas.setFullScreenMode(true);
        } else if (cmd == MusicOrder.getSaveCommand()) {
            new Thread(new RetryDownloadTask(this)).start();
        }
    }

    static AuthRequest getSession(CommandHandler h) {
        return h.session;
    }

    static String setMessage(CommandHandler h, String msg) {
        h.message = msg;
        return msg;
    }

    static MusicOrder getScreen(CommandHandler h) {
        return h.screen;
    }

    static String getMessage(CommandHandler h) {
        return h.message;
    }
}
