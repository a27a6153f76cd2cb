/*
 * Reads classpath resources whole into byte arrays and turns them into UTF-8 text. A missing
 * resource, an I/O error or an encoding failure comes back as null instead of an exception, so
 * callers test for null.
 */
package KGame;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public final class GameData {
    /**
     * All or nothing: the first missing path makes the whole result null, and the arrays already
     * read are dropped.
     */
    public static byte[][] loadAll(String[] paths) {
        byte[][] data = new byte[paths.length][];
        for (int i = 0; i < paths.length; i++) {
            data[i] = load(paths[i]);
            if (data[i] == null) {
                return null;
            }
        }
        return data;
    }

    /**
     * A whole UTF-8 resource as text, without a leading byte-order mark; null when it is missing.
     */
    public static String loadText(String path) {
        byte[] data = load(path);
        return data == null ? null : toText(data);
    }

    static String toText(byte[] data) {
        try {
            String text = new String(data, "UTF-8");
            // U+FEFF is the byte-order mark that some editors write at the start of UTF-8 files;
            // if it stayed, the first field of the first row would carry it.
            return text.startsWith("\uFEFF") ? text.substring(1) : text;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    static byte[] load(String path) {
        try {
            InputStream in = GameData.class.getResourceAsStream(path);
            if (in == null) {
                return null;
            }
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int n;
                // Copies in 1024-byte chunks until read returns -1, so a resource of any length is
                // read whole.
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            } finally {
                // The stream is closed after both a full read and a read error.
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
