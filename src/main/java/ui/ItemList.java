/*
 * Holds the menu items for one screen, paints them according to a numeric mode, and tracks a
 * scrolling cursor over them. addItem sets each item's owner, which the item later reads for the
 * mode when drawing and for sending key presses to onKey. itemCount, pageSize, firstVisible and
 * cursor drive paging and scrolling. addItem does not update itemCount, so it has to be set
 * separately.
 */
package ui;

import KGame.Canvas;

import battle.Painter;

import java.util.Vector;

/**
 * Base class for menu containers holding {@link MenuItem}s.
 */
public abstract class ItemList {

    public Vector items;
    protected MenuItem selected;
    protected Screen host;
    public int mode;
    public int rows;
    public int itemCount;
    public int pageSize;
    public int firstVisible;
    public int cursor;
    public int originX;
    public int originY;
    public int rowSpacing = 15;
    /**
     * This is the row of the mode 0 cursor image, and only moveCursorUp and moveCursorDown change
     * it.
     */
    private int cursorRow;

    public ItemList() {
        items = new Vector();
    }

    public final void setHost(Screen screen) {
        host = screen;
    }

    public final void setSelected(MenuItem item) {
        selected = item;
    }

    public final void addItem(MenuItem item) {
        item.setOwner(this);
        items.addElement(item);
    }

    public abstract void onKey(int mode, int rows, int key, String label);

    /**
     * Mode 0 draws the cursor image and then every item, the first list of modes pages through the
     * items, and the second list draws every item; any other mode draws nothing. Unselected items
     * are drawn first and the selected one last, so it paints over its neighbours.
     */
    public final void paint(Canvas g) {
        switch (mode) {
            case 0: {
                int count = items.size();

                // cursorRow runs from 0 to 5, so the cursor y ranges from 12 to 112.
                g.drawImage(Painter.cursorImage, 35, 12 + cursorRow * 20, 20);
                for (int i = 0; i < count; ++i) {
                    MenuItem item = (MenuItem) items.elementAt(i);
                    if (item != selected) {
                        item.paintUnselected(g);
                    }
                }
                if (selected != null) {
                    selected.paint(g);
                }
                g.resetClip();
                break;
            }
            case 2:
            case 20:
            case 21:
            case 22:
            case 24:
            case 25:
            case 38:
            case 43:
            case 50:
            case 51:
            case 52:
            case 53:
                // only the visible page is drawn, one row per item
                for (int index = firstVisible; index < firstVisible + pageSize && index <= itemCount - 1; ++index) {
                    MenuItem item = (MenuItem) items.elementAt(index);
                    // In these modes nothing is drawn while no item is selected.
                    if (selected != null) {
                        if (item != selected) {
                            item.paintUnselectedAt(g, originX, originY + (index - firstVisible) * rowSpacing);
                        } else {
                            item.paintAt(g, originX, originY + (index - firstVisible) * rowSpacing);
                        }
                    }
                }
                g.resetClip();
                break;
            case 3:
            case 4:
            case 6:
            case 7:
            case 8:
            case 9:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 23:
            case 30:
            case 31:
            case 35:
            case 36:
            case 37:
            case 40:
            case 41:
            case 42:
            case 49:
            case 54:
            case 60:
            case 61:
            case 62: {
                int count = items.size();
                for (int i = 0; i < count; ++i) {
                    MenuItem item = (MenuItem) items.elementAt(i);
                    if (item != selected) {
                        item.paintUnselected(g);
                    }
                }
                if (selected != null) {
                    selected.paint(g);
                }
                g.resetClip();
                break;
            }
        }
    }

    /**
     * Wraps within 0 to 5, so moving up from 0 gives 5.
     */
    public final void moveCursorUp() {
        cursorRow--;
        if (cursorRow < 0) {
            cursorRow = 5;
        }
    }

    /**
     * Wraps from 5 back to 0.
     */
    public final void moveCursorDown() {
        cursorRow++;
        if (cursorRow > 5) {
            cursorRow = 0;
        }
    }

    /**
     * Moves the selection one item down, stopping at itemCount - 1, and scrolls the page once the
     * cursor passes the last visible row. Example: pageSize 4, firstVisible 0 and cursor 3 give
     * cursor 4 and firstVisible 1.
     */
    public final void scrollDown(int row) {
        if (cursor < itemCount - 1) {
            cursor++;
            setSelected((MenuItem) items.elementAt(cursor));
            if (cursor - firstVisible > pageSize - 1) {
                firstVisible++;
            }
        }
    }

    /**
     * Moving above the first visible row makes the cursor the new top of the page. At cursor 0
     * nothing changes.
     */
    public final void scrollUp() {
        if (cursor > 0) {
            cursor--;
            setSelected((MenuItem) items.elementAt(cursor));
            if (cursor < firstVisible) {
                firstVisible = cursor;
            }
        }
    }
}
