/*
 * Drives GameSession lists and menus with key presses, one update per press, and checks what a
 * Host screen receives through onMenuEvent and the static selection fields. Phone.setUp runs once
 * for the class, so the emulated device exists before any list is laid out.
 */
package session;

import static org.junit.Assert.assertEquals;

import KGame.Keys;

import org.junit.BeforeClass;
import org.junit.Test;

import ui.NavigableItem;
import ui.Screen;

public class GameSessionTest {
    /**
     * Keeps the mode and label of the last menu event it received.
     */
    static final class Host implements Screen {
        int mode;
        String label;

        public void onMenuEvent(int mode, String label) {
            this.mode = mode;
            this.label = label;
        }
    }

    @BeforeClass
    public static void setUp() throws Exception {
        testsupport.Phone.setUp();
    }

    private static NavigableItem add(GameSession list, String label, int index) {
        NavigableItem item = new NavigableItem();
        item.label = label;
        item.index = index;
        list.addItem(item);
        return item;
    }

    @Test
    public void aPagedListScrollsAndReportsTheChosenItem() {
        GameSession list = new GameSession();
        add(list, "木剑", 7);
        add(list, "铁剑", 8);
        add(list, "钢剑", 9);
        // Three items with a page of two rows; layout and prepareItems run before any input.
        list.pageSize = 2;
        list.layout();
        list.prepareItems();
        list.mode = 20;
        Host host = new Host();
        list.setHost(host);

        // DOWN moves the cursor to 1 and '8' moves it to 2, past the two-row page, so firstVisible
        // becomes 1; fire then reports 钢剑 with mode 20, row 1 within the page, and its index 9.
        Keys.press(-2);
        list.update();
        Keys.press('8');
        list.update();
        Keys.press(-5);
        list.update();

        assertEquals(2, list.cursor);
        assertEquals(1, list.firstVisible);
        assertEquals(1, GameSession.selectedIndex);
        assertEquals(20, host.mode);
        assertEquals("钢剑", host.label);
        assertEquals(2, GameSession.chosenPosition);
        assertEquals(9, GameSession.itemId);
    }

    @Test
    public void anOutlineMenuFollowsItsLinksAndAConfirmBoxKeepsTheChoice() {
        GameSession menu = new GameSession();
        NavigableItem first = add(menu, "复活", 1);
        NavigableItem second = add(menu, "解毒", 2);
        // The two items are linked to each other, and DOWN follows the link from the first to the
        // second.
        first.setNeighbors(null, second, null, null);
        second.setNeighbors(first, null, null, null);
        menu.layout();
        menu.mode = 30;
        Host host = new Host();
        menu.setHost(host);

        Keys.press(-2);
        menu.update();
        Keys.press(-5);
        menu.update();
        assertEquals("解毒", host.label);
        assertEquals(2, GameSession.itemId);

        GameSession confirm = new GameSession();
        // The confirm box is built by initConfirm; DOWN and then the left soft key (-6) report 取消
        // at cursor 1, while itemId still holds 2 from the menu.
        confirm.initConfirm();
        confirm.mode = 31;
        confirm.setHost(host);
        Keys.press(-2);
        confirm.update();
        Keys.press(-6);
        confirm.update();
        assertEquals("取消", host.label);
        assertEquals(1, GameSession.cursorIndex);
        assertEquals(2, GameSession.itemId);
    }
}
