/*
 * Wraps one MIDP Graphics together with the screen size, so callers can draw text, rectangles and
 * images and put back a full-screen clip; each call passes straight through to that Graphics.
 */
package KGame;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Canvas {
    public static final int FILL_COLOR = 0xFF000000;
    private final Graphics graphics;
    private final int width;
    private final int height;

    Canvas(Graphics graphics, int width, int height) {
        this.graphics = graphics;
        this.width = width;
        this.height = height;
        // Face 0, style 0 and size 8 are the MIDP system, plain and small font values, and later
        // string drawing uses this font unless a caller changes it through getGraphics.
        this.graphics.setFont(Font.getFont(0, 0, 8));
    }

    public Graphics getGraphics() {
        return this.graphics;
    }

    public void setColor(int argb) {
        // Graphics.setColor takes 0xRRGGBB, so the alpha byte is masked off; for example
        // 0xFF336699 becomes 0x336699, and FILL_COLOR becomes black.
        this.graphics.setColor(argb & 0xFFFFFF);
    }

    public void setColor(int r, int g, int b) {
        this.graphics.setColor(r, g, b);
    }

    public void fillRect(int x, int y, int w, int h) {
        this.graphics.fillRect(x, y, w, h);
    }

    public void setClip(int x, int y, int w, int h) {
        this.graphics.setClip(x, y, w, h);
    }

    public void resetClip() {
        this.graphics.setClip(0, 0, this.width, this.height);
    }

    public void drawString(String s, int x, int y, int anchor) {
        this.graphics.drawString(s, x, y, anchor);
    }

    public void drawSubstring(String s, int offset, int length, int x, int y, int anchor) {
        this.graphics.drawSubstring(s, offset, length, x, y, anchor);
    }

    public void drawImage(Image image, int x, int y, int anchor) {
        this.graphics.drawImage(image.getImage(), x, y, anchor);
    }
}
