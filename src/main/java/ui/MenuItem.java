/*
 * A menu entry that draws itself in a selected or an unselected state, at its stored position or
 * at a given one. When an outline is set, each paint method first draws an outline frame, using
 * the highlight frame when selected and the shadow frame otherwise. It then calls the subclass
 * layer with the owner's mode, so the owner must be set, as ItemList.addItem does, before any
 * painting.
 */
package ui;

import KGame.Canvas;

/**
 * Base class for menu entries displayed within an {@link ItemList}.
 */
public abstract class MenuItem {

    protected ItemList owner;
    private OutlineRenderer outline;
    private boolean hasOutline;
    public int highlightFrame;
    private int shadowFrame;
    public int x;
    public int y;
    public String label;
    public int index;
    /**
     * The size of one frame of the outline strip, the clip OutlineRenderer draws in.
     */
    private int frameWidth;
    private int frameHeight;

    public final void setPosition(int xPos, int yPos) {
        x = xPos;
        y = yPos;
    }

    public final void setOutline(OutlineRenderer outlineRenderer) {
        hasOutline = true;
        outline = outlineRenderer;
    }

    public final void setShadowFrame(int frame) {
        shadowFrame = frame;
    }

    public final void setFrameSize(int width, int height) {
        frameWidth = width;
        frameHeight = height;
    }

    public final void setOwner(ItemList list) {
        owner = list;
    }

    /**
     * Draws at the stored x and y. The At variants below also overwrite x and y with the given
     * spot, so later plain paints use that spot.
     */
    public final void paint(Canvas g) {
        if (hasOutline) {
            // The outline leaves its clip in place; ItemList resets the clip after painting all
            // items.
            outline.drawHighlighted(g, x, y, frameWidth, frameHeight, highlightFrame);
        }

        drawSelectedLayer(g, owner.mode);
    }

    public final void paintAt(Canvas g, int xPos, int yPos) {
        if (hasOutline) {
            outline.drawHighlighted(g, xPos, yPos, frameWidth, frameHeight, highlightFrame);
        }

        x = xPos;
        y = yPos;
        drawSelectedLayer(g, owner.mode);
    }

    public final void paintUnselected(Canvas g) {
        if (hasOutline) {
            outline.drawShadowed(g, x, y, frameWidth, frameHeight, shadowFrame);
        }

        drawLayer(g, owner.mode);
    }

    public final void paintUnselectedAt(Canvas g, int xPos, int yPos) {
        if (hasOutline) {
            outline.drawShadowed(g, xPos, yPos, frameWidth, frameHeight, shadowFrame);
        }

        x = xPos;
        y = yPos;
        drawLayer(g, owner.mode);
    }

    public int getIndex() {
        return index;
    }

    public abstract void update();

    public abstract void drawLayer(Canvas g, int mode);

    public abstract void drawSelectedLayer(Canvas g, int mode);
}
