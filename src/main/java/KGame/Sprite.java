/*
 * Animates a sprite by drawing frames cut from a sprite-sheet image, following a text description.
 * The first non-empty line of the text gives the frame width and height. Each later line is one
 * animation as a list of frame indices, optionally split at | into a second list that is used when
 * state is 1. Parsed templates are cached by path pair. Each new Sprite shares the template's
 * image and arrays but keeps its own animation, frame, facing and state. draw finds the frame's
 * cell in the sheet row by row and draws it with its bottom-left corner at x, y.
 */
package KGame;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Sprite {
    /**
     * Keyed by spritePath|pngPath. clearCache only affects later constructions, since existing
     * sprites keep their own references.
     */
    private static final Hashtable cache = new Hashtable();
    private Image image;
    private int frameWidth;
    private int frameHeight;
    private int[][] frames;
    private int[][] secondFrames;
    private int animation;
    private int frame;
    private int facing;
    private int state;

    public Sprite(String spritePath, String pngPath) {
        String key = spritePath + "|" + pngPath;
        Sprite template = (Sprite) cache.get(key);
        if (template == null) {
            byte[] data = GameData.load(spritePath);
            Image png = Resources.loadImage(pngPath);
            if (data == null || png == null) {
                // Nothing is cached on failure, so a later construction with the same paths tries
                // to read them again.
                throw new IllegalArgumentException(key);
            }
            template = new Sprite(data, png);
            cache.put(key, template);
        }
        copy(template);
    }

    public Sprite(byte[] spriteData, Image image) {
        this.image = image;
        String text = GameData.toText(spriteData);
        Vector first = new Vector();
        Vector second = new Vector();
        int start = 0;
        boolean header = true;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end).trim();
            start = end + 1;
            if (line.length() == 0) {
                continue;
            }
            if (header) {
                // The header needs at least two numbers, width then height; any extra numbers are
                // ignored.
                int[] size = parseInts(line);
                this.frameWidth = size[0];
                this.frameHeight = size[1];
                header = false;
                continue;
            }
            int pipe = line.indexOf('|');
            if (pipe < 0) {
                int[] list = parseInts(line);
                first.addElement(list);
                // Without a pipe the same array goes into both lists, so state 1 shows the same
                // frames.
                second.addElement(list);
            } else {
                first.addElement(parseInts(line.substring(0, pipe)));
                second.addElement(parseInts(line.substring(pipe + 1)));
            }
        }
        this.frames = new int[first.size()][];
        first.copyInto(this.frames);
        this.secondFrames = new int[second.size()][];
        second.copyInto(this.secondFrames);
    }

    public Sprite(Sprite template) {
        copy(template);
    }

    private void copy(Sprite template) {
        this.image = template.image;
        this.frameWidth = template.frameWidth;
        this.frameHeight = template.frameHeight;
        this.frames = template.frames;
        this.secondFrames = template.secondFrames;
    }

    private static int[] parseInts(String text) {
        // Splits at runs of characters at or below space and parses each token; " 3  7\t12" gives
        // {3, 7, 12}, and a non-numeric token throws NumberFormatException.
        Vector values = new Vector();
        int i = 0;
        int length = text.length();
        while (i < length) {
            while (i < length && text.charAt(i) <= ' ') {
                i++;
            }
            int begin = i;
            while (i < length && text.charAt(i) > ' ') {
                i++;
            }
            if (i > begin) {
                values.addElement(text.substring(begin, i));
            }
        }
        int[] result = new int[values.size()];
        for (int k = 0; k < result.length; k++) {
            result[k] = Integer.parseInt((String) values.elementAt(k));
        }
        return result;
    }

    public static void clearCache() {
        cache.clear();
    }

    private int[] current() {
        // State 1 selects the second list; any other state uses the first.
        return this.state == 1 ? this.secondFrames[this.animation] : this.frames[this.animation];
    }

    public void setAnimation(int id) {
        // Setting the same animation again keeps the current frame, so calling this every frame
        // does not restart it; a new animation starts at frame 0 in state 0.
        if (id != this.animation) {
            this.animation = id;
            this.frame = 0;
            this.state = 0;
        }
    }

    public int getAnimation() {
        return this.animation;
    }

    public int getFrameCount() {
        return current().length;
    }

    public int getFrame() {
        return this.frame;
    }

    public void setFrame(int frame) {
        this.frame = frame;
    }

    public void nextFrame() {
        this.frame++;
        // Wraps to 0 after the last frame: with 4 frames, frame 3 advances to 0.
        if (this.frame >= getFrameCount()) {
            this.frame = 0;
        }
    }

    public void setFacing(int facing) {
        // facing is passed to drawRegion as its transform, so it takes the MIDP Sprite TRANS
        // values, such as 0 for none and 2 for mirror.
        this.facing = facing;
    }

    public void setState(int state) {
        if (state != this.state) {
            this.state = state;
            // The two lists of one animation may differ in length, so the frame goes back to 0
            // when it falls outside the new list.
            if (this.frame >= getFrameCount()) {
                this.frame = 0;
            }
        }
    }

    public int getWidth() {
        return this.frameWidth;
    }

    public int getHeight() {
        return this.frameHeight;
    }

    public void draw(Canvas canvas, int x, int y) {
        int index = current()[this.frame];
        // Frames are numbered row by row: a 64-pixel-wide sheet with 16-pixel frames has 4
        // columns, so index 6 is column 2, row 1, cut from x 32 and y frameHeight.
        int columns = this.image.getWidth() / this.frameWidth;
        canvas.getGraphics().drawRegion(this.image.getImage(), (index % columns) * this.frameWidth,
                (index / columns) * this.frameHeight, this.frameWidth, this.frameHeight, this.facing, x, y,
                Graphics.BOTTOM | Graphics.LEFT);
    }
}
