/*
 * Checks that saving and loading bring back gold, hit points, bags, equipment, skills, flags, the
 * hero's place and the bank, through the game menu's system page and through the title menu's
 * continue. systemPage() runs the menu keys and waits out the progress state 6; equips() turns the
 * hero's equipment bag into a string so one assert compares ids and equipped positions. The last
 * test deletes the save records first and captures standard output to see the read failure logged.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import KGame.Input;
import KGame.Keys;

import battle.Actor;
import battle.EquipBank;
import battle.Equipment;
import battle.PlayerStats;
import battle.RecordBank;
import battle.SkillBattleController;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import testsupport.Game;

public class SaveTest {
    private static final int DOWN = -2;
    private static final int LEFT = -3;
    private static final int FIRE = -5;
    private static final int MENU = -6;

    private static Actor hero() {
        return (Actor) StoryGame.heroes.elementAt(0);
    }

    /**
     * The menu key on the map, down to the system page (the menu keeps its place between
     * openings), then save (row 0) or load (row 1) confirmed; the frames of the progress bar run
     * until the state after it.
     */
    private static void systemPage(StoryGame game, int downs, int row) {
        // The first call needs four downs to reach the system page; later calls pass 0 because the
        // menu reopens on the page it was left at.
        Keys.press(game, MENU);
        for (int i = 0; i < downs; ++i) {
            Keys.press(game, DOWN);
        }
        Keys.press(game, FIRE);
        for (int i = 0; i < row; ++i) {
            Keys.press(game, DOWN);
        }
        Keys.press(game, FIRE);
        Keys.press(game, FIRE);
        // State 6 shows the progress bar; the loop frames up to 100 times until it ends.
        assertEquals(6, Input.state);
        for (int i = 0; i < 100 && Input.state == 6; ++i) {
            Keys.frame(game);
        }
    }

    /**
     * The hero's equipment bag as id/equipped-position pairs.
     */
    private static String equips() {
        Equipment[] items = EquipBank.getItems(0);
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < items.length; ++i) {
            // Each item gives "id/slot " so a changed order, a missing item or a different
            // equipped position changes the string.
            text.append(items[i].getId()).append('/').append(items[i].getEquippedSlot()).append(' ');
        }
        return text.toString();
    }

    @Test
    public void whatTheGameMenuSavedComesBackWhenItLoads() throws Exception {
        StoryGame game = MapTest.town();
        Actor.setTotalGold(321);
        hero().setHpCur(17);
        StoryGame.propBag.addToSlot(0, 1);
        String equips = equips();

        systemPage(game, 4, 0);
        // After a save the game waits in state 8 until FIRE returns it to the map state 2.
        assertEquals(8, Input.state);
        Keys.press(game, FIRE);
        assertEquals(2, Input.state);

        // Every saved value is now changed, and the hero walks from x 10 to 8, so the load must
        // undo each change.
        Actor.setTotalGold(5);
        hero().setHpCur(1);
        StoryGame.propBag.addToSlot(0, 2);
        EquipBank.removeAt(0, 0);
        MapTest.walk(game, LEFT, 2);
        assertEquals(8, MapTest.hero().getX());

        systemPage(game, 0, 1);
        assertEquals(2, Input.state);
        assertEquals(321, Actor.getTotalGold());
        assertEquals(17, hero().getHpCur());
        // The second prop added after the save is gone: the bag holds only prop id 1 again.
        assertEquals(1, RecordBank.getIds(0).length);
        assertEquals(1, RecordBank.getIds(0)[0]);
        assertEquals(equips, equips());
        // The hero is back at the saved tile (10, 24) instead of x 8.
        assertEquals(10, MapTest.hero().getX());
        assertEquals(24, MapTest.hero().getY());
    }

    /**
     * Every part of the save (the last battle's autosave writes the same records), read back by
     * the title menu's continue in a game started afresh.
     */
    @Test
    public void theTitleContinueLoadsEveryPartOfTheLastSave() throws Exception {
        StoryGame game = MapTest.town();
        // flag.s sets story flag 2, which the continued game must show again.
        StoryGame.loadScript("/app/game/flag.s", game).start("main", false);
        Keys.frame(game);
        hero().setLevel(7);
        hero().setExp(345);
        hero().setMp(3);
        hero().setPromoted(true);
        Actor.setPictureY(4);
        Actor.setAmmoMax(12);
        Actor.setSoundOn(true);
        PlayerStats skill = SkillBattleController.getSkills(0)[0];
        skill.setLevel(3);
        skill.setThresholdBase(55);
        EquipBank.getItems(0)[1].setDurability(9);
        // ensureBankScreen makes the depot exist before its gold and stored lists are written.
        StoryGame.ensureBankScreen();
        StoryGame.depot.savedGold = 777;
        StoryGame.depot.storedItems.addElement("5");
        StoryGame.depot.storedEquips.addElement("31");
        StoryGame.bindGameData();
        StoryGame.gameData.party.markHired("可欣");
        // saveGame writes every part at once; below, the title menu's continue reads them back.
        StoryGame.saveGame();

        // A new game played meanwhile starts its party, bags, bank and flags afresh.
        MapTest.town();
        // The picture value is reset by hand so the assert of 4 can only come from the loaded
        // save.
        Actor.setPictureY(0);
        game = Game.title();
        // DOWN then FIRE picks continue, the title menu's second row; state 6 is the loading
        // progress.
        Keys.press(game, DOWN);
        Keys.press(game, FIRE);
        assertEquals(6, Input.state);
        for (int i = 0; i < 100 && Input.state == 6; ++i) {
            Keys.frame(game);
        }

        assertEquals(2, Input.state);
        assertEquals("three", StoryGame.getMapName());
        assertEquals(1, core.EventManager.getFlag(2));
        assertEquals(1, StoryGame.heroes.size());
        assertEquals(7, hero().getLevel());
        assertEquals(345, hero().getExp());
        assertEquals(3, hero().getMp());
        assertTrue(hero().isPromoted());
        assertEquals(4, Actor.getPictureY());
        assertEquals(12, Actor.getAmmoMax());
        assertTrue(Actor.isSoundOn());
        skill = SkillBattleController.getSkills(0)[0];
        assertEquals(3, skill.getLevel());
        assertEquals(55, skill.getThresholdBase());
        assertEquals(9, EquipBank.getItems(0)[1].getDurability());
        assertEquals(777, StoryGame.depot.savedGold);
        assertEquals("5", StoryGame.depot.storedItems.elementAt(0));
        assertEquals("31", StoryGame.depot.storedEquips.elementAt(0));
        // The hire marked before saving comes back at index 1 of hired, and the recruit list holds
        // four entries.
        assertEquals(1, StoryGame.gameData.party.hired[1]);
        assertEquals(4, PartyScreen.recruits.size());
    }

    @Test
    public void continueWithNoSaveLogsTheReadFailureAndTheTitleMenuGoesOn() throws Exception {
        // All six records the save writes are deleted, so continue finds no save to read.
        String[] records = {"map0", "event0", "actorRms0", "skills0", "props0", "equips0"};
        for (int i = 0; i < records.length; ++i) {
            KGame.RecordStore.delete(records[i]);
        }
        StoryGame game = Game.title();
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Standard output is redirected as UTF-8 to catch the logged failure; the finally block
        // puts back the original stream even if a step throws.
        System.setOut(new PrintStream(log, true, "UTF-8"));
        try {
            Keys.press(game, DOWN);
            Keys.press(game, FIRE);
            Keys.frames(game, 100);
        } finally {
            System.setOut(out);
        }
        // The log must contain the read-failure text, and the game stays on the title menu, state
        // 1, with its one hero.
        assertTrue(log.toString("UTF-8").indexOf("读取失败") >= 0);
        assertEquals(1, Input.state);
        assertEquals(1, StoryGame.heroes.size());

        // UP moves back to the new-game row; the same presses as MapTest.town() then reach the
        // town map.
        Keys.press(game, -1);
        Keys.press(game, FIRE);
        Keys.frames(game, 3);
        Keys.press(game, FIRE);
        Keys.frames(game, 60);
        assertEquals(2, Input.state);
        assertEquals("three", StoryGame.getMapName());
    }
}
