package unnamed;

import javax.microedition.lcdui.Display;

/** Where a form returns to when it closes. */
public interface Navigator {
    /**
     * Makes the implementation's own screen current again; FormListener calls it before acting on
     * a command.
     */
    void back(Display display);
}
