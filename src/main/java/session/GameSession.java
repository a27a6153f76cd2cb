package session;

import KGame.Image;

import app.bank.Database;
import app.bank.TradeScreen;

import battle.EquipBank;
import battle.MainMenu;
import battle.Painter;
import battle.PlayerStats;
import battle.RecordBank;
import battle.SkillBattleController;

import ui.ItemList;
import ui.MenuItem;
import ui.NavigableItem;
import ui.OutlineRenderer;

/**
 * The menu list used by every screen. Outline menus move between linked items; paged lists
 * scroll a page of rows. The statics describe the list moved last and the item chosen last, and
 * are read by the screens.
 */
public class GameSession extends ItemList {

    /** Visible row of the highlight: cursor - firstVisible, or the position in an outline menu. */
    public static int selectedIndex;
    /** Position of the highlight in the list moved last. */
    public static int cursorIndex;
    /** Position of the item chosen with fire in a list (confirm boxes leave it). */
    public static int chosenPosition;
    /** index of the item chosen with fire in a list (confirm boxes leave it). */
    public static int itemId;
    /** index of the highlighted item. */
    public static int currentItemId;
    /** highlightFrame of the highlighted item. */
    public static int currentFrame;
    public static int scrollOffset;
    /** Origin of confirm boxes and of loaded lists. */
    public static int posX;
    public static int posY;
    /** Page size and row step of loaded lists. */
    public static int visibleRows = 5;
    public static int rowHeight = 15;

    public Image style;
    public String[] names;
    public int[] entries;

    /**
     * The bags are the static EquipBank and RecordBank slots loadMemberItems reads.
     */
    public final void setPropBag(RecordBank bag) {
    }

    public final void setEquipBag(EquipBank bag) {
    }

    public final void update() {
        if (selected != null) {
            selected.update();
        }
    }

    /**
     * Selects the first item of a built list.
     */
    public final void layout() {
        if (items.size() > 0) {
            setSelected((MenuItem) items.elementAt(0));
        }
    }

    /**
     * Starts paging from the top.
     */
    public final void prepareItems() {
        itemCount = items.size();
        cursor = 0;
        firstVisible = 0;
        if (pageSize == 0) {
            pageSize = visibleRows;
        }
    }

    /**
     * The two answers 确定 and 取消 of a confirm box, one above the other from (posX, posY).
     */
    public final void initConfirm() {
        if (style == null) {
            style = Painter.menuStyle;
        }
        OutlineRenderer outline = new OutlineRenderer();
        outline.setHighlightImage(style);
        outline.setShadowImage(style);
        NavigableItem yes = confirmItem(outline, "确定", 0);
        NavigableItem no = confirmItem(outline, "取消", 1);
        yes.setNeighbors(null, no, null, null);
        no.setNeighbors(yes, null, null, null);
        layout();
    }

    private NavigableItem confirmItem(OutlineRenderer outline, String label, int row) {
        NavigableItem item = new NavigableItem();
        item.setFrameSize(25, 13);
        item.setOutline(outline);
        item.highlightFrame = 20 + row;
        item.setShadowFrame(22 + row);
        item.label = label;
        item.setPosition(posX, posY + row * 20);
        addItem(item);
        return item;
    }

    /**
     * The names of the given equipment (kind 1) or props (kind 2), five rows of 30 px.
     */
    public final void loadItems(int kind, int[] ids) {
        String[] labels = new String[ids.length];
        for (int i = 0; i < ids.length; ++i) {
            labels[i] = Database.lookup(table(kind), String.valueOf(ids[i]), 1);
        }
        loadRows(labels, ids, 40, 44, 5, 30);
    }

    /**
     * The prices of the given equipment (kind 1) or props (kind 2), beside loadItems' names.
     */
    public final void loadPrices(int kind, int[] ids) {
        String[] labels = new String[ids.length];
        for (int i = 0; i < ids.length; ++i) {
            labels[i] = Database.lookup(table(kind), String.valueOf(ids[i]), kind == 1 ? 18 : 10) + "G";
        }
        loadRows(labels, ids, 127, 44, 5, 30);
    }

    /**
     * What a party member carries: equipment (kind 1) or props (kind 2), as loadItems lays it out.
     */
    public final void loadMemberItems(int member, int kind) {
        if (kind == 1) {
            loadRows(EquipBank.getNames(member), EquipBank.getItemIds(member), 40, 44, 5, 30);
        } else {
            loadRows(RecordBank.getNames(member), RecordBank.getIds(member), 40, 44, 5, 30);
        }
    }

    /**
     * A hero's skills from (posX, posY), visibleRows rows of rowHeight; each item's index is the
     * skill id.
     */
    public final void loadSkills(int hero) {
        PlayerStats[] skills = SkillBattleController.getSkills(hero);
        String[] labels = new String[skills.length];
        int[] ids = new int[skills.length];
        for (int i = 0; i < skills.length; ++i) {
            labels[i] = skills[i].getName();
            ids[i] = skills[i].getSkillId();
        }
        loadRows(labels, ids, posX, posY, visibleRows, rowHeight);
    }

    private static String table(int kind) {
        return kind == 1 ? "/allEquip.db" : "/allProp.db";
    }

    private void loadRows(String[] labels, int[] ids, int x, int y, int page, int spacing) {
        names = labels;
        entries = ids;
        originX = x;
        originY = y;
        pageSize = page;
        rowSpacing = spacing;
        for (int i = 0; i < labels.length; ++i) {
            NavigableItem item = new NavigableItem();
            item.label = labels[i];
            item.index = ids[i];
            item.setPosition(x, y + i * spacing);
            addItem(item);
        }
        layout();
        prepareItems();
    }

    public void onKey(int mode, int rows, int key, String label) {
        if (selected == null) {
            return;
        }
        if (key == 131136) {
            if (!isConfirm(mode)) {
                chosenPosition = position();
                itemId = selected.index;
            }
            if (host != null) {
                host.onMenuEvent(mode, label);
            }
            return;
        }
        if (isPaged(mode)) {
            if (key == 8200) {
                scrollUp();
            } else if (key == 16896) {
                scrollDown(rows);
            }
        } else {
            MenuItem next = neighbour(key);
            if (next != null) {
                setSelected(next);
            }
        }
        track();
    }

    private MenuItem neighbour(int key) {
        NavigableItem item = (NavigableItem) selected;
        if (item.getUp() == null && item.getDown() == null && item.getLeft() == null && item.getRight() == null) {
            int at = items.indexOf(selected);
            if ((key == 8200 || key == 32800) && at > 0) {
                return (MenuItem) items.elementAt(at - 1);
            }
            if ((key == 16896 || key == 65664) && at < items.size() - 1) {
                return (MenuItem) items.elementAt(at + 1);
            }
            return null;
        }
        switch (key) {
            case 8200:
                return item.getUp();
            case 16896:
                return item.getDown();
            case 32800:
                return item.getLeft();
            case 65664:
                return item.getRight();
        }
        return null;
    }

    /**
     * Sets the statics from this list's own cursor, so a list and its paired column agree.
     */
    private void track() {
        int at = position();
        cursorIndex = at;
        selectedIndex = isPaged(mode) ? cursor - firstVisible : at;
        currentItemId = selected.index;
        currentFrame = selected.highlightFrame;
        if (mode == 51) {
            MainMenu.selectedItemId = selected.index;
        } else if (mode == 20 || mode == 22) {
            TradeScreen.currentItemId = selected.index;
        }
    }

    private int position() {
        return isPaged(mode) ? cursor : items.indexOf(selected);
    }

    private static boolean isPaged(int mode) {
        switch (mode) {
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
                return true;
        }
        return false;
    }

    private static boolean isConfirm(int mode) {
        return mode == 18 || mode == 23 || mode == 31 || mode == 42 || mode == 54;
    }
}
