/*
 * Drives the bank screen with real key presses in a full game started into the town, then checks
 * carried gold, saved gold and the depot's lists of props and equipment. town starts each test
 * with a fresh game and runs one label of the bank script. play feeds the keys and runs the
 * settling frames before the assertions read the static state of StoryGame, Actor and the banks.
 */
package app.bank;

import static org.junit.Assert.assertEquals;

import KGame.Input;
import KGame.Keys;

import app.game.StoryGame;

import battle.Actor;
import battle.EquipBank;
import battle.RecordBank;

import org.junit.Test;

import scripting.SceneManager;

import testsupport.Game;

public class BankTest {

    private static final int DOWN = -2, LEFT = -3, FIRE = -5, BACK = -7;

    private static final String BANK = "/app/bank/bank.s";

    /**
     * A new game played through its opening into the town (the scripts of earlier games in this
     * JVM dropped), where the script at label has run.
     */
    static StoryGame town(String script, String label) throws Exception {
        StoryGame game = Game.start();
        // mainActive is static, so flags left set by an earlier test would keep that test's
        // scripts running in this game.
        for (int i = 0; i < SceneManager.mainActive.length; ++i) {
            SceneManager.mainActive[i] = false;
        }
        game.newGame();
        // Presses FIRE and waits five frames, at most twenty times, until Input.state reaches 2; a
        // run that never reaches it still goes on, and later state assertions catch it.
        for (int i = 0; i < 20 && Input.state != 2; ++i) {
            Keys.press(game, FIRE);
            Keys.frames(game, 5);
        }
        Keys.frames(game, 60);
        StoryGame.loadScript(script, game).start(label, false);
        // Two frames let the started script act, so a test can assert the screen it opened: 11 for
        // the bank, 5 for the shop.
        Keys.frames(game, 2);
        return game;
    }

    /**
     * Presses the keys, then runs the frames that show a result and apply it.
     */
    static void play(StoryGame game, int[] keys) {
        for (int i = 0; i < keys.length; ++i) {
            Keys.press(game, keys[i]);
        }
        Keys.frames(game, 24);
    }

    static String ids(int[] ids) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < ids.length; ++i) {
            text.append(ids[i]).append(' ');
        }
        // trim drops the trailing space, and an empty array gives "".
        return text.toString().trim();
    }

    @Test
    public void depositing30Of50Leaves20CarriedAnd30Saved() throws Exception {
        StoryGame game = town(BANK, "money");
        assertEquals(11, Input.state);
        // The totals below show that this moves 30 of the 50 carried: LEFT and '0' turn the typed
        // 35 into 30 before FIRE.
        play(game, new int[] {FIRE, '3', '5', LEFT, '0', FIRE});

        assertEquals(20, Actor.getTotalGold());
        assertEquals(30, StoryGame.depot.savedGold);

        // Cleared first, so the 9 asserted below proves that leaving the bank set it.
        StoryGame.fightEnd = 0;
        play(game, new int[] {BACK, BACK});
        assertEquals(2, Input.state);
        assertEquals(9, StoryGame.fightEnd);
    }

    @Test
    public void withdrawingTakesGoldFromTheSavings() throws Exception {
        StoryGame game = town(BANK, "money");
        StoryGame.depot.savedGold = 40;
        // 25 of the 40 saved moves out: 50 + 25 = 75 carried and 40 - 25 = 15 saved.
        play(game, new int[] {DOWN, FIRE, '2', '5', FIRE});

        assertEquals(75, Actor.getTotalGold());
        assertEquals(15, StoryGame.depot.savedGold);
    }

    @Test
    public void movingMoreGoldThanThereIsChangesNothing() throws Exception {
        StoryGame game = town(BANK, "money");
        StoryGame.depot.savedGold = 40;
        // 51 is more than the 50 carried, so the deposit is refused.
        play(game, new int[] {FIRE, '5', '1', FIRE});
        assertEquals(50, Actor.getTotalGold());
        assertEquals(40, StoryGame.depot.savedGold);

        // 41 is more than the 40 saved, so the withdrawal is refused too.
        play(game, new int[] {BACK, DOWN, FIRE, '4', '1', FIRE});
        assertEquals(50, Actor.getTotalGold());
        assertEquals(40, StoryGame.depot.savedGold);

        // With 99990 carried, the further 20 keyed in still leaves both totals as they were.
        Actor.setTotalGold(99990);
        play(game, new int[] {'2', '0', FIRE});
        assertEquals(99990, Actor.getTotalGold());
        assertEquals(40, StoryGame.depot.savedGold);
    }

    @Test
    public void aStoredPropLeavesTheHerosBagAndComesBackToAnotherHero() throws Exception {
        StoryGame game = town(BANK, "items");
        // Storing hero 0's prop empties that bag and puts id 5 in the depot.
        play(game, new int[] {FIRE, FIRE, FIRE, FIRE});
        assertEquals("", ids(RecordBank.getIds(0)));
        assertEquals("[5]", StoryGame.depot.storedItems.toString());

        // The same key run is used for props and equipment; the good lands with hero 1, and the
        // depot list is empty again.
        play(game, new int[] {BACK, BACK, DOWN, FIRE, FIRE, DOWN, FIRE});
        assertEquals("5", ids(RecordBank.getIds(1)));
        assertEquals("[]", StoryGame.depot.storedItems.toString());
    }

    @Test
    public void storedEquipmentComesBackToAnotherHero() throws Exception {
        StoryGame game = town(BANK, "items");
        play(game, new int[] {DOWN, FIRE, FIRE, FIRE, DOWN, FIRE});
        assertEquals("170 61 76", ids(EquipBank.getItemIds(0)));
        assertEquals("[31]", StoryGame.depot.storedEquips.toString());

        play(game, new int[] {BACK, BACK, DOWN, FIRE, FIRE, DOWN, FIRE});
        assertEquals("31", ids(EquipBank.getItemIds(1)));
        assertEquals("[]", StoryGame.depot.storedEquips.toString());
    }

    @Test
    public void takingAnItemOutToAHeroWithAFullBagChangesNothing() throws Exception {
        StoryGame game = town(BANK, "fullBag");
        // Hero 0's bag holds 10 props, so prop 5 stays in the depot.
        play(game, new int[] {FIRE, DOWN, FIRE, FIRE, FIRE});

        assertEquals(10, RecordBank.getIds(0).length);
        assertEquals("[5]", StoryGame.depot.storedItems.toString());
    }

    @Test
    public void scriptsPutGoodsIntoStorage() throws Exception {
        // The byScript label stores goods with no key presses, so town alone fills both depot
        // lists.
        town(BANK, "byScript");

        assertEquals("[5]", StoryGame.depot.storedItems.toString());
        assertEquals("[31]", StoryGame.depot.storedEquips.toString());
    }
}
