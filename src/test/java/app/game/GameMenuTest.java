/*
 * Opens the in-game menu over the town map with key presses and checks each page: status, props,
 * equipment, skills, system and map. It also checks the pause menu shown when the game is hidden
 * during a fight. Tests read the static state of StoryGame, Actor and the banks after the keys.
 * frameText captures the text of one frame by swapping a recording Graphics into the game's canvas
 * for that frame.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import KGame.Input;
import KGame.Keys;

import battle.Actor;
import battle.BattleController;
import battle.EquipBank;
import battle.RecordBank;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

import testsupport.Game;

public class GameMenuTest {
    private static final int DOWN = -2;
    private static final int FIRE = -5;
    private static final int MENU = -6;
    private static final int BACK = -7;

    /**
     * Keeps the text a frame draws.
     */
    private static final class Screen extends Graphics {
        /**
         * Each drawn string or substring is appended with a newline, so tests search for one piece
         * of text with indexOf.
         */
        final StringBuffer text = new StringBuffer();

        public void drawString(String s, int x, int y, int anchor) {
            this.text.append(s).append('\n');
        }

        public void drawSubstring(String s, int offset, int length, int x, int y, int anchor) {
            this.text.append(s.substring(offset, offset + length)).append('\n');
        }

        /**
         * Clipping, colours, fonts, fills and images are ignored, so a frame can run without a
         * real display.
         */
        public void setClip(int x, int y, int w, int h) {
        }

        public void setColor(int rgb) {
        }

        public void setColor(int r, int g, int b) {
        }

        public void setFont(javax.microedition.lcdui.Font font) {
        }

        public void fillRect(int x, int y, int w, int h) {
        }

        public void drawImage(javax.microedition.lcdui.Image image, int x, int y, int anchor) {
        }

        public void drawRegion(javax.microedition.lcdui.Image image, int x, int y, int w, int h, int transform, int toX, int toY, int anchor) {
        }
    }

    private StoryGame game;

    /**
     * A new game played through its opening into the town, then the menu key on the map.
     */
    private void openMenu() throws Exception {
        this.game = MapTest.town();
        assertEquals(2, Input.state);
        Keys.press(this.game, MENU);
    }

    private void keys(int[] codes) {
        for (int i = 0; i < codes.length; ++i) {
            Keys.press(this.game, codes[i]);
        }
    }

    private String frameText() throws Exception {
        Screen screen = new Screen();
        // Builds a KGame.Canvas by reflection over the recording Graphics at 240 by 320, and swaps
        // it into the game's private canvas field for one frame.
        Constructor maker = KGame.Canvas.class.getDeclaredConstructor(new Class[] {Graphics.class, int.class, int.class});
        maker.setAccessible(true);
        Field canvas = StoryGame.class.getDeclaredField("canvas");
        canvas.setAccessible(true);
        Object old = canvas.get(this.game);
        canvas.set(this.game, maker.newInstance(new Object[] {screen, new Integer(240), new Integer(320)}));
        Keys.frame(this.game);
        // The old canvas goes back, so later frames draw as before and the recorder is dropped.
        canvas.set(this.game, old);
        return screen.text.toString();
    }

    private static Actor hero() {
        return (Actor) StoryGame.heroes.elementAt(0);
    }

    private static int attack() {
        // Hero 0's attack plus BattleController.equipPower for hero 0, so a change of weapon shows
        // in the sum.
        return hero().getAttack() + BattleController.equipPower(0, BattleController.calcBonus(0, 1));
    }

    @Test
    public void theMenuKeyOpensTheMenuOverTheMapAndBackClosesIt() throws Exception {
        this.openMenu();
        // The menu key moves state 2 to 3 and starts on page 0; BACK then also gives input back to
        // the map scene.
        assertEquals(3, Input.state);
        assertEquals(0, StoryGame.gameMenu.page);

        Keys.press(this.game, BACK);
        assertEquals(2, Input.state);
        assertTrue(StoryGame.mapScene.inputEnabled);
    }

    @Test
    public void statusShowsTheHerosLevelAndHpFromTheRoleTable() throws Exception {
        this.openMenu();
        // FIRE on the first entry opens status, and the frame after it draws the text checked
        // below.
        Keys.press(this.game, FIRE);

        String text = this.frameText();
        assertEquals(1, StoryGame.gameMenu.subPage);
        assertTrue(text, text.indexOf("龙飞  侠客") >= 0);
        assertTrue(text, text.indexOf("等级：1") >= 0);
        assertTrue(text, text.indexOf("HP：120/120") >= 0);
        assertTrue(text, text.indexOf("MP：30/30") >= 0);
        assertTrue(text, text.indexOf("武器：木剑") >= 0);

        Keys.press(this.game, BACK);
        assertEquals(0, StoryGame.gameMenu.page);
    }

    @Test
    public void anHpItemUsedOnAHurtHeroRaisesHpByItsAmountAndIsUsedUp() throws Exception {
        this.openMenu();
        // Two props of id 1 are added, so one is left after the use, as the bag length of 1 shows.
        StoryGame.propBag.addRecord(1);
        StoryGame.propBag.addRecord(1);
        hero().setHpCur(20);

        this.keys(new int[] {DOWN, FIRE, FIRE, FIRE, FIRE, FIRE});

        assertEquals(5, StoryGame.gameMenu.page);
        // HP 20 plus the 50 the item restores gives 70; FIRE on the message page 5 then goes back
        // to page 1.
        assertEquals(70, hero().getHpCur());
        assertEquals(1, RecordBank.getIds(0).length);
        assertTrue(this.frameText().indexOf("龙飞恢复了50点HP") >= 0);
        Keys.press(this.game, FIRE);
        assertEquals(1, StoryGame.gameMenu.page);
    }

    @Test
    public void itemsThatCannotWorkHereStayInTheBag() throws Exception {
        this.openMenu();
        // Props 6 and 12 do not work from the menu: the first leaves MP at 30, the second draws a
        // message, and the bag keeps both.
        StoryGame.propBag.addRecord(6);
        StoryGame.propBag.addRecord(12);

        this.keys(new int[] {DOWN, FIRE, FIRE, FIRE, FIRE, FIRE});
        assertEquals(5, StoryGame.gameMenu.page);
        assertEquals(30, hero().getMp());
        assertEquals(2, RecordBank.getIds(0).length);

        this.keys(new int[] {FIRE, DOWN, FIRE, FIRE});
        assertTrue(this.frameText().indexOf("铁甲符不能在这里使用") >= 0);
        assertEquals(2, RecordBank.getIds(0).length);
    }

    @Test
    public void equippingAnItemChangesTheHerosAttackAndTheJobMustFit() throws Exception {
        this.openMenu();
        StoryGame.equipBag.add(1);
        StoryGame.equipBag.add(6);
        // The sum is 28 before; after equipping, the piece under code 1 is id 1 and the sum is 32.
        assertEquals(28, attack());

        this.keys(new int[] {DOWN, DOWN, FIRE, DOWN, DOWN, DOWN, DOWN, FIRE, FIRE, FIRE, FIRE});
        assertEquals(1, EquipBank.findIdByCode(0, 1));
        assertEquals(32, attack());
        assertEquals(0, EquipBank.getItems(0)[0].getEquippedSlot());

        // The second attempt picks id 6, which this hero's job cannot wear, so id 1 stays under
        // code 1.
        this.keys(new int[] {FIRE, DOWN, FIRE, FIRE, FIRE, FIRE});
        assertTrue(this.frameText().indexOf("龙飞不能装备铁刀") >= 0);
        assertEquals(1, EquipBank.findIdByCode(0, 1));
        assertEquals(0, EquipBank.getItems(0)[5].getEquippedSlot());
    }

    @Test
    public void equipmentPutOnAnotherHeroMovesToItsBagAndTakesItsSlot() throws Exception {
        this.openMenu();
        // A second hero is loaded from role 200 and given id 7, already equipped, while id 6 goes
        // into the equipment bag.
        Actor second = new Actor();
        second.load("/allRole.db", 200);
        StoryGame.heroes.addElement(second);
        StoryGame.equipBag.addItem(1, 7);
        EquipBank.equip(1, 7);
        StoryGame.equipBag.add(6);

        // Putting id 6 on the second hero moves it from hero 0's list into hero 1's, where it
        // takes code 1, while hero 0 keeps id 170 under code 1.
        this.keys(new int[] {DOWN, DOWN, FIRE, DOWN, DOWN, DOWN, DOWN, FIRE, FIRE, FIRE, DOWN, FIRE});
        assertEquals(4, EquipBank.getItems(0).length);
        assertEquals(2, EquipBank.getItems(1).length);
        assertEquals(6, EquipBank.findIdByCode(1, 1));
        assertEquals(0, EquipBank.getItems(1)[0].getEquippedSlot());
        assertEquals(170, EquipBank.findIdByCode(0, 1));
    }

    @Test
    public void aHealingSkillOutOfBattleCostsItsMp() throws Exception {
        this.openMenu();
        // With skill 8 learned, healing turns HP 20 into 56 and MP 30 into 22, a cost of 8.
        StoryGame.skillBattle.learn(0, 8);
        hero().setHpCur(20);

        this.keys(new int[] {DOWN, DOWN, DOWN, FIRE, DOWN, DOWN, FIRE, FIRE, FIRE, FIRE});
        assertEquals(56, hero().getHpCur());
        assertEquals(22, hero().getMp());

        // With MP 5, below the cost of 8, the same skill changes neither HP nor MP.
        hero().setMp(5);
        this.keys(new int[] {FIRE, FIRE});
        assertEquals(56, hero().getHpCur());
        assertEquals(5, hero().getMp());
    }

    @Test
    public void aDamageSkillIsForBattleOnly() throws Exception {
        this.openMenu();
        this.keys(new int[] {DOWN, DOWN, DOWN, FIRE, DOWN, FIRE, FIRE});

        assertTrue(this.frameText().indexOf("破风斩只能在战斗中使用") >= 0);
        assertEquals(30, hero().getMp());
    }

    @Test
    public void theSystemPageSetsTheMusicSavesAndLoads() throws Exception {
        this.openMenu();
        StoryGame.musicOn = false;
        // Music that was off is switched on at volume 100, and LEFT (-3) on the next row lowers it
        // to 80.
        this.keys(new int[] {DOWN, DOWN, DOWN, DOWN, FIRE, DOWN, DOWN, FIRE});
        assertTrue(StoryGame.musicOn);
        assertEquals(100, StoryGame.volumeLevel);
        this.keys(new int[] {DOWN, -3});
        assertEquals(80, StoryGame.volumeLevel);

        // The -1 presses and two FIREs start a save: state 6 with pauseFlag set.
        this.keys(new int[] {-1, -1, -1, FIRE, FIRE});
        assertEquals(6, Input.state);
        assertTrue(StoryGame.pauseFlag);
        // Up to 100 frames run while the save holds state 6; it then shows state 8, page 0 and the
        // finished message.
        for (int i = 0; i < 100 && Input.state == 6; ++i) {
            Keys.frame(this.game);
        }
        assertEquals(8, Input.state);
        assertEquals(0, StoryGame.gameMenu.page);
        assertTrue(this.frameText().indexOf("保存完毕") >= 0);
        // FIRE closes the message, returns to the map and lifts the pause; loading from the
        // reopened menu goes through state 6 in the same way.
        Keys.press(this.game, FIRE);
        assertEquals(2, Input.state);
        assertFalse(StoryGame.pauseFlag);

        this.keys(new int[] {MENU, FIRE, DOWN, FIRE, FIRE});
        assertEquals(6, Input.state);
        assertEquals(0, StoryGame.gameMenu.page);
    }

    @Test
    public void withTheCloudTheMapPageFliesToAMapVisitedBefore() throws Exception {
        this.openMenu();
        Keys.press(this.game, BACK);
        // Visiting the field scene and returning adds another map to the visited ones, and the map
        // page then lists three, the name flown to.
        StoryGame.loadScene("field");
        StoryGame.returnToMap();
        Keys.press(this.game, MENU);
        MapScene.canFly = true;
        try {
            this.keys(new int[] {-1, FIRE});
            assertTrue(this.frameText().indexOf("three") >= 0);

            Keys.press(this.game, FIRE);
            assertEquals(2, Input.state);
            assertEquals("three", StoryGame.mapName);
        } finally {
            // canFly is static, so it is reset even when an assertion fails.
            MapScene.canFly = false;
        }
    }

    @Test
    public void theGameHiddenInAFightShowsThePauseMenuWhichResumesTheFight() throws Exception {
        this.game = Game.start();
        // No menu is opened here: the game is put straight into state 4, the state the pause menu
        // must resume.
        Input.setState(4);
        this.game.hideNotify();
        assertEquals(3, Input.state);
        assertEquals(6, StoryGame.gameMenu.page);

        this.game.showNotify();
        // The key goes through Keys' own pad rather than this game's frame, and update runs the
        // menu once, so only the menu acts on it.
        Keys.press(FIRE);
        StoryGame.gameMenu.update();
        assertEquals(4, Input.state);
        assertEquals(0, StoryGame.gameMenu.page);
    }
}
