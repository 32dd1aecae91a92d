package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Fonts and screen layout. There is no art: the panel is a plain frame and the digit images are
 * blank placeholders.
 */
public final class Resources {
    /** Index 26 is the dialog font; layout[0] names the title font. */
    public static Font[] fonts = new Font[27];
    /**
     * fontHeights[i] is the height of fonts[i]; load fills both.
     */
    public static int[] fontHeights = new int[27];
    /** [0] title font, [3], [4] dialog position. */
    public static int[] layout = new int[5];
    /** [3], [4] panel position, [5], [6] panel title position. */
    public static int[] coords = new int[7];
    public static Panel panel;

    /** A frame drawn by NetUtil.drawFrame. */
    public static final class Panel {
        private final int width, height;

        Panel(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int width() {
            return width;
        }

        public int height() {
            return height;
        }
    }

    /** Lays out the panel and fonts for a screen of the given size. */
    public static void load(int width, int height) {
        AppState.screenWidth = width;
        AppState.screenHeight = height;
        // Screens narrower than 200 pixels use mode 2, the compact layout.
        AppState.screenMode = width < 200 ? 2 : 1;
        for (int i = 0; i < fonts.length; i++) {
            // Every font is a small bold system font except index 26, the plain dialog font.
            fonts[i] = Font.getFont(Font.FACE_SYSTEM, i == 26 ? Font.STYLE_PLAIN : Font.STYLE_BOLD, Font.SIZE_SMALL);
            fontHeights[i] = fonts[i].getHeight();
        }
        // For example, a 240x320 screen gives a 224x200 panel with its top at (320 - 200) / 2 =
        // 60.
        panel = new Panel(width - 16, Math.min(height - 40, 200));
        coords[3] = layout[3] = 8;
        coords[4] = layout[4] = (height - panel.height()) / 2;
        coords[5] = width / 2;
        // Baseline of the title, centred in a bar 24 (mode 2) or 30 pixels high.
        coords[6] = coords[4] + ((AppState.screenMode == 2 ? 24 : 30) - fontHeights[layout[0]]) / 2 + fontHeights[layout[0]];
        AppState.digitImages = new Image[10];
        // Width follows the screen mode: 14 or 20 pixels, always 14 high.
        for (int i = 0; i < 10; i++)
            AppState.digitImages[i] = Image.createImage(AppState.screenMode == 2 ? 14 : 20, 14);
    }
}
