package ui;

import KGame.Canvas;
import KGame.Image;

/**
 * Draws the normal and selected frame images around menu items, clipped to
 * one frame of a vertical image strip.
 */
public final class OutlineRenderer {

    private Image normalImage;
    private Image selectedImage;

    public final void setNormalImage(Image image) {
        normalImage = image;
    }

    public final void setSelectedImage(Image image) {
        selectedImage = image;
    }

    /**
     * The image is a vertical strip of frames each height pixels tall. With height 20 and frame 2
     * it is drawn 40 px higher, so rows 40 to 59 show inside the clip. The clip stays set
     * afterwards.
     */
    public final void drawSelected(Canvas g, int xPos, int yPos, int width, int height, int frame) {
        if (selectedImage != null) {
            g.setClip(xPos, yPos, width, height);
            g.drawImage(selectedImage, xPos, yPos - height * frame, 20);
        }
    }

    public final void drawNormal(Canvas g, int xPos, int yPos, int width, int height, int frame) {
        if (normalImage != null) {
            g.setClip(xPos, yPos, width, height);
            g.drawImage(normalImage, xPos, yPos - height * frame, 20);
        }
    }
}
