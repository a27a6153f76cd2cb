/*
 * Checks the shop screen's text-message purchase offers: each offer sends its content, an answer
 * that is not paid shows the failure text and grants nothing, and the screen returns to where it
 * was opened from, either the merchant's list, the map or a fight. Private ShopScreen fields are
 * read through reflection with field(). sendUnpaid() records every value a paid offer could change
 * and checks each again after the failure, so it must be called while the shop is about to send.
 * Waits are bounded at 100 frames so a stuck shop fails its assert.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import KGame.Input;
import KGame.Keys;

import battle.Actor;
import battle.BattleController;

import java.lang.reflect.Field;

import org.junit.Test;

import scripting.SceneManager;
import scripting.Script;

import session.GameSession;

import testsupport.Game;

public class SmsShopTest {
    /**
     * The exact failure text the shop must show after an unpaid answer.
     */
    private static final String FAILED = "短信发送失败，没有购买成功。";
    private StoryGame game;

    private void newGame() throws Exception {
        this.game = Game.start();
        // clearScriptState(null) clears the script state left by the started game before the tests
        // run their own events.
        StoryGame.clearScriptState(null);
    }

    /**
     * The town's merchant (map event 7): its line, then the shop.
     */
    private Script openMerchant() throws Exception {
        // The script is read right after runEvent, before any frame runs, so the test holds the
        // merchant's script before it can finish.
        StoryGame.mapScene.runEvent(7);
        Script merchant = StoryGame.currentScript;
        Keys.frame(this.game);
        Keys.press(this.game, -5);
        Keys.frames(this.game, 2);
        return merchant;
    }

    private static Object field(String name) throws Exception {
        // setAccessible lets the test read private ShopScreen fields of the live shop screen
        // instance.
        Field field = ShopScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(StoryGame.shopScreen);
    }

    private static Actor hero() {
        return (Actor) StoryGame.heroes.elementAt(0);
    }

    private void untilShopState(int state) {
        for (int i = 0; i < 100 && StoryGame.shopScreen.state != state; ++i) {
            Keys.frame(this.game);
        }
        assertEquals(state, StoryGame.shopScreen.state);
    }

    /**
     * Sends, answers unpaid and shows the failure text; nothing that a paid answer grants changes.
     */
    private void sendUnpaid(String content) throws Exception {
        int gold = Actor.getTotalGold();
        int exp = hero().getExp();
        int stones = Actor.getPictureY();
        int souls = Actor.getAmmoMax();
        // State 9 is reached after the send; sendContent must match the offer and failText the
        // fixed failure text.
        this.untilShopState(9);
        assertEquals(content, field("sendContent"));
        assertEquals(FAILED, field("failText"));
        // Twenty-four frames let the failure text finish before the values are compared.
        Keys.frames(this.game, 24);
        assertEquals(gold, Actor.getTotalGold());
        assertEquals(exp, hero().getExp());
        assertEquals(stones, Actor.getPictureY());
        assertEquals(souls, Actor.getAmmoMax());
        assertFalse(BattleController.doubleAttack);
        assertFalse(BattleController.doubleDefense);
        assertFalse(MapScene.canFly);
        assertFalse(Actor.isSoundOn());
        assertFalse(Actor.isMusicOn());
        // The depot may never have been made in this game, so a null depot counts as no stored
        // equipment.
        assertTrue(StoryGame.depot == null || StoryGame.depot.storedEquips.isEmpty());
    }

    @Test
    public void everyOfferOfTheListSendsItsContentAndUnpaidGrantsNothing() throws Exception {
        this.newGame();
        this.openMerchant();
        assertEquals(14, Input.state);
        // The merchant's list holds seven offers, matched in order by the seven contents below.
        assertEquals(7, StoryGame.shopScreen.noteMenu.items.size());
        String[] contents = {"GOLD", "EXP", "DOUBLEGOLD", "DOUBLEEXP", "CLOUD", "SUIT", "STONE"};
        for (int row = 0; row < contents.length; ++row) {
            if (row > 0) {
                // Each later row is one DOWN from the previous one, since after a send the list
                // stays on the row last chosen.
                Keys.press(this.game, -2);
            }
            Keys.press(this.game, -5);
            this.untilShopState(1);
            // The offer's note text begins with the label of the list row, so the right offer was
            // opened.
            assertTrue(((String) field("noteText")).startsWith(
                    ((ui.MenuItem) StoryGame.shopScreen.noteMenu.items.elementAt(row)).label));
            // -6 sends from the note page.
            Keys.press(this.game, -6);
            // Row 5 opens a second step, shop state 2, whose choice needs FIRE, DOWN and two FIREs
            // before the message is sent.
            if (row == 5) {
                assertEquals(2, StoryGame.shopScreen.state);
                Keys.press(this.game, -5);
                Keys.press(this.game, -2);
                Keys.press(this.game, -5);
                Keys.press(this.game, -5);
            }
            this.sendUnpaid(contents[row]);
            assertEquals(0, StoryGame.shopScreen.state);
            // After the failure the shop is back on its list, state 0, with selectedIndex still on
            // this row.
            assertEquals(row, GameSession.selectedIndex);
            assertEquals(14, Input.state);
        }
    }

    @Test
    public void backingOutOfTheListReturnsToTheMapWithTheMerchantsScriptEnded() throws Exception {
        this.newGame();
        Script merchant = this.openMerchant();
        Keys.press(this.game, -5);
        this.untilShopState(1);
        // BACK on the note returns to the list, and BACK on the list closes the shop to the map
        // state 2.
        Keys.press(this.game, -7);
        assertEquals(0, StoryGame.shopScreen.state);

        Keys.press(this.game, -7);
        assertEquals(2, Input.state);
        assertNull(StoryGame.shopScreen.noteMenu);
        // The merchant's main script slot no longer holds its script, so the script ended with the
        // shop instead of waiting.
        assertTrue(SceneManager.mainScripts[merchant.mainSlot] != merchant);
    }

    @Test
    public void theLevel20OfferOpensOnlyWithoutTheUnlockAndUnpaidReturnsToTheMap() throws Exception {
        this.newGame();
        Input.setState(2);
        hero().setLevel(20);
        // With the sound flag set, checkLevelEvents does not open the level 20 offer and the game
        // stays in state 2.
        Actor.setSoundOn(true);
        StoryGame.checkLevelEvents();
        assertEquals(2, Input.state);

        Actor.setSoundOn(false);
        StoryGame.checkLevelEvents();
        // With the flag cleared the same check opens the shop in state 14; one frame later its
        // note page shows the level 20 text.
        assertEquals(14, Input.state);
        Keys.frame(this.game);
        assertEquals(1, StoryGame.shopScreen.state);
        assertTrue(((String) field("noteText")).startsWith("人物已到20级"));

        Keys.press(this.game, -6);
        this.sendUnpaid("LEVEL20");
        // An unpaid answer returns to the map and clears levelOfferOpen.
        assertEquals(2, Input.state);
        assertFalse(StoryGame.levelOfferOpen);
    }

    @Test
    public void aScriptCannotDeclareAPurchasePaid() throws Exception {
        this.newGame();
        Script script = StoryGame.loadScript("/app/game/sms.s", this.game);
        script.start("claim", false);
        Keys.frame(this.game);
        // Running the claim label leaves sendSucceeded false, so no script command can mark a send
        // as paid.
        assertEquals(Boolean.FALSE, field("sendSucceeded"));
    }

    @Test
    public void theBattleOffersReturnToTheFightOrTheDefeatPathDropsTheFightsScript() throws Exception {
        this.newGame();
        // The fight scene is made and set up by hand; one SceneManager update runs the fight label
        // into state 4.
        StoryGame.createFightScene();
        StoryGame.setupFightScene();
        Script fight = StoryGame.loadScript("/app/game/sms.s", this.game);
        fight.start("fight", false);
        SceneManager.getInstance().update();
        assertEquals(4, Input.state);
        // With the maximum set to 0, command menu event 49 opens the shop's offer in state 14
        // instead of acting in the fight.
        Actor.setAmmoMax(0);
        StoryGame.fightScene.commandMenu.onMenuEvent(49, "\u9b42");
        assertEquals(14, Input.state);
        Keys.frame(this.game);
        assertTrue(((String) field("noteText")).startsWith("驱魂丸已用完"));
        Keys.press(this.game, -6);
        this.sendUnpaid("SOUL");
        // After the unpaid answer the game is back in the fight, state 4.
        assertEquals(4, Input.state);

        // The shop is put by hand into the purchase kind 6 note with the game in state 9, to reach
        // the defeat offer.
        Actor.setTotalGold(101);
        ShopScreen.purchaseKind = 6;
        StoryGame.shopScreen.state = 1;
        StoryGame.shopScreen.navigate("main", false);
        Input.setState(9);
        Keys.frame(this.game);
        assertTrue(((String) field("noteText")).startsWith("全队阵亡"));
        Keys.press(this.game, -6);
        this.sendUnpaid("REVIVE");
        // After this unpaid answer the shop stays on its note and the game stays in state 9.
        assertEquals(1, StoryGame.shopScreen.state);
        assertEquals(9, Input.state);

        // BACK takes the defeat path: frames run until the map state 2, and 101 gold becomes 50.
        Keys.press(this.game, -7);
        for (int i = 0; i < 100 && Input.state != 2; ++i) {
            Keys.frame(this.game);
        }
        assertEquals(2, Input.state);
        assertEquals(50, Actor.getTotalGold());
        // The defeat path removes the fight scene and ends the fight's script, freeing its main
        // slot.
        assertNull(StoryGame.fightScene);
        assertTrue(SceneManager.mainScripts[fight.mainSlot] != fight);
    }
}
