package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/** Save and back of the order form. */
final class FormListener implements CommandListener {
    private final MusicOrder order;
    private final Display display;
    private final Navigator navigator;

    FormListener(MusicOrder order, Display display, Navigator navigator) {
        this.order = order;
        this.display = display;
        this.navigator = navigator;
    }

    /** Save takes the typed song and artist, returns and pays (order mode) or asks the server. */
    public void commandAction(Command command, Displayable displayable) {
        // Return to the canvas first, so the order screen draws there while the request runs.
        navigator.back(display);
        if (command == MusicOrder.saveCommand) {
            order.songName = order.songField.getString();
            order.artist = order.artistField.getString();
            // In order mode the typed song is paid for; otherwise the server is asked about it.
            if (order.orderMode)
                order.payOrder();
            else
                order.startRequest();
        } else {
            // Any command other than save cancels the request.
            order.cancelRequest();
        }
    }
}
