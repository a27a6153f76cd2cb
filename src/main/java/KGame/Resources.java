/*
 * Loads an image resource as a game Image, returning null when the resource is missing or any
 * exception occurs while decoding it; the stream is closed either way.
 */
package KGame;

import java.io.InputStream;

public final class Resources {
    public static Image loadImage(String path) {
        try {
            InputStream in = Resources.class.getResourceAsStream(path);
            if (in == null) {
                return null;
            }
            try {
                return new Image(javax.microedition.lcdui.Image.createImage(in));
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
