/*
 * Holds an MIDP image; getImage hands it back for drawing calls such as Canvas.drawImage.
 */
package KGame;

public final class Image {
    private final javax.microedition.lcdui.Image image;

    public Image(javax.microedition.lcdui.Image image) {
        this.image = image;
    }

    public javax.microedition.lcdui.Image getImage() {
        return this.image;
    }

    public int getWidth() {
        return this.image.getWidth();
    }

    public int getHeight() {
        return this.image.getHeight();
    }
}
