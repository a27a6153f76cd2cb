package ui;

import KGame.Canvas;
import KGame.Image;

/**
 * Draws the highlight and shadow frame images around menu items, clipped to
 * one frame of a vertical image strip.
 */
public final class OutlineRenderer {

    private Image highlightImage;
    private Image shadowImage;

    public final void setHighlightImage(Image image) {
        highlightImage = image;
    }

    public final void setShadowImage(Image image) {
        shadowImage = image;
    }

    /**
     * The image is a vertical strip of frames each height pixels tall. With height 20 and frame 2
     * it is drawn 40 px higher, so rows 40 to 59 show inside the clip. The clip stays set
     * afterwards.
     */
    public final void drawShadowed(Canvas g, int xPos, int yPos, int width, int height, int frame) {
        if (shadowImage != null) {
            g.setClip(xPos, yPos, width, height);
            g.drawImage(shadowImage, xPos, yPos - height * frame, 20);
        }
    }

    public final void drawHighlighted(Canvas g, int xPos, int yPos, int width, int height, int frame) {
        if (highlightImage != null) {
            g.setClip(xPos, yPos, width, height);
            g.drawImage(highlightImage, xPos, yPos - height * frame, 20);
        }
    }
}
