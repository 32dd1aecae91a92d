package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A message box drawn on the canvas: a title, wrapped text and one or two soft-key buttons (the
 * first on the left soft key, the second on the right).
 */
public final class Dialog {
    /**
     * Text that would wrap is held only as a string and is wrapped again on every draw.
     */
    final String title, message;
    private final String button1, button2;
    private final int fontIndex;
    /** Top of the text, from the top of the dialog; keys -1 and -2 scroll it. */
    public int offsetY;
    /** The button drawn as focused: 1 the first, 2 the second. */
    public int focusIndex = 1;

    public Dialog(String title, String message, String button1, String button2, int fontIndex) {
        this.title = title;
        // A null message becomes empty, so wrapping gives one empty line.
        this.message = message == null ? "" : message;
        this.button1 = button1;
        this.button2 = button2;
        this.fontIndex = fontIndex;
        // The text starts under the title: one line plus 12 pixels from the top of the box.
        this.offsetY = Resources.fontHeights[fontIndex] + 12;
    }

    /** Scrolls up a line, moving the text down (key -1). */
    public void scrollUp() {
        // offsetY has no bounds; the clip below hides text scrolled past the title or the bottom.
        offsetY += Resources.fontHeights[fontIndex];
    }

    /** Scrolls down a line, moving the text up (key -2). */
    public void scrollDown() {
        offsetY -= Resources.fontHeights[fontIndex];
    }

    public void draw(Graphics g, int x, int y, int w, int h) {
        Font font = Resources.fonts[fontIndex];
        int line = font.getHeight();
        g.setClip(x, y, w, h);
        NetUtil.drawFrame(Resources.panel, x, y, g);
        g.setFont(font);
        g.setColor(0xFFFFFF);
        g.drawString(title, x + w / 2, y + 4, Graphics.TOP | Graphics.HCENTER);
        // Text is clipped to the band between the title and 4 pixels above the box's bottom.
        g.setClip(x, y + line + 8, w, h - line - 12);
        // 6-pixel margins on both sides.
        Vector lines = NetUtil.wrap(message, font, w - 12);
        for (int i = 0; i < lines.size(); i++)
            g.drawString((String) lines.elementAt(i), x + 6, y + offsetY + i * line, Graphics.TOP | Graphics.LEFT);
        // The buttons stand over the soft keys, on the bar at the bottom of the screen.
        int bottom = AppState.screenHeight;
        // The button bar spans the whole screen, not the dialog box, and ignores the clip set
        // above.
        g.setClip(0, bottom - line - 4, AppState.screenWidth, line + 4);
        g.setColor(0x203050);
        g.fillRect(0, bottom - line - 4, AppState.screenWidth, line + 4);
        if (button1 != null)
            drawButton(g, button1, 4, bottom - 2, Graphics.BOTTOM | Graphics.LEFT, focusIndex == 1);
        if (button2 != null)
            drawButton(g, button2, AppState.screenWidth - 4, bottom - 2, Graphics.BOTTOM | Graphics.RIGHT, focusIndex == 2);
    }

    private static void drawButton(Graphics g, String text, int x, int y, int anchor, boolean focused) {
        g.setColor(focused ? 0xFFFF00 : 0xFFFFFF);
        g.drawString(text, x, y, anchor);
    }
}
