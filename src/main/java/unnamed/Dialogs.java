package unnamed;

/** The dialog the canvas shows over everything else, until a soft key closes it. */
public final class Dialogs {
    /** Notice: downloads are turned off. */
    static final int DOWNLOADS_OFF = 25;
    public Dialog current;

    public void show(Dialog dialog) {
        current = dialog;
        // The canvas thread sees the flag within one tick.
        AppState.repaintNeeded = true;
    }

    /** Shows a fixed notice by its number. */
    public void show(int id) {
        // Any other id shows nothing.
        if (id == DOWNLOADS_OFF)
            show(new Dialog("Помощь", "Загрузки отключены в настройках.", "Ок", null, 26));
    }

    public void close() {
        current = null;
        AppState.repaintNeeded = true;
    }
}
