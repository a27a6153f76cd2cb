/*
 * A menu item with four neighbour links that forwards key presses to its owner and draws its label
 * as text in the modes its switches list. The links are only stored and read back here; update
 * does not use them.
 */
package ui;

import KGame.Canvas;
import KGame.Input;

/**
 * Directionally navigable {@link MenuItem} implementation.
 */
public final class NavigableItem extends MenuItem {

    private MenuItem up;
    private MenuItem down;
    private MenuItem left;
    private MenuItem right;

    /**
     * Left and right can only be changed through this method.
     */
    public final void setNeighbors(MenuItem up, MenuItem down, MenuItem left, MenuItem right) {
        this.up = up;
        this.down = down;
        this.left = left;
        this.right = right;
    }

    public final MenuItem getDown() {
        return down;
    }

    public final MenuItem getUp() {
        return up;
    }

    public final MenuItem getLeft() {
        return left;
    }

    public final MenuItem getRight() {
        return right;
    }

    public final void setUp(MenuItem up) {
        this.up = up;
    }

    public final void setDown(MenuItem down) {
        this.down = down;
    }

    @Override
    public final int getIndex() {
        return index;
    }

    /**
     * Forwards at most one key per call: the first one pressed, in the order checked. Two of the
     * codes pass a null label, and either of the last two codes is reported as 131136.
     */
    @Override
    public final void update() {
        if (Input.isPressed(8200)) {
            owner.onKey(owner.mode, owner.rows, 8200, label);
        } else if (Input.isPressed(16896)) {
            owner.onKey(owner.mode, owner.rows, 16896, label);
        } else if (Input.isPressed(32800)) {
            owner.onKey(owner.mode, owner.rows, 32800, null);
        } else if (Input.isPressed(65664)) {
            owner.onKey(owner.mode, owner.rows, 65664, null);
        } else if (Input.isPressed(131136) || Input.isPressed(262144)) {
            owner.onKey(owner.mode, owner.rows, 131136, label);
        }
    }

    /**
     * Only the listed modes draw the unselected label, so items in any other mode, such as 0, show
     * no text.
     */
    @Override
    public final void drawLayer(Canvas g, int mode) {
        switch (mode) {
            case 2:
            case 3:
            case 4:
            case 15:
            case 16:
            case 20:
            case 21:
            case 22:
            case 24:
            case 25:
            case 38:
            case 50:
            case 51:
            case 52:
            case 53:
            case 60:
                g.setColor(-1);
                g.drawString(label, x, y, 20);
                break;
        }
    }

    /**
     * Modes 50 and 51 get their own selected colour, the other listed modes share one, and
     * unlisted modes draw nothing.
     */
    @Override
    public final void drawSelectedLayer(Canvas g, int mode) {
        switch (mode) {
            case 2:
            case 3:
            case 4:
            case 15:
            case 16:
            case 20:
            case 21:
            case 22:
            case 24:
            case 25:
            case 38:
            case 52:
            case 53:
            case 60:
                g.setColor(-10354667);
                g.drawString(label, x, y, 20);
                break;
            case 50:
            case 51:
                g.setColor(-287232);
                g.drawString(label, x, y, 20);
                break;
        }
    }
}
