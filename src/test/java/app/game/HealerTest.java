/*
 * Talks to the town's healer, job master and inn through map events. It checks revival, curing,
 * curse lifting, job changes and the inn's charge against gold, hero state and skills. talk runs
 * an event and closes its greeting; choose then sends keys and runs 32 frames so the result is
 * applied before the assertions. Heroes and gold are static, so each test sets them after town
 * starts a fresh game.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import KGame.Input;
import KGame.Keys;

import battle.Actor;
import battle.SkillBattleController;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class HealerTest {
    /**
     * Map event numbers passed to runEvent for the three services.
     */
    private static final int HEALER = 3;
    private static final int JOB = 4;
    private static final int INN = 5;

    private StoryGame game;

    /**
     * A new game played into the town; with members, a second hero (role 194) joins.
     */
    private void town(boolean members) throws Exception {
        this.game = MapTest.town();
        if (members) {
            // The member label of services.s adds the second hero, and one frame lets it run
            // before any talk.
            StoryGame.loadScript("/app/game/services.s", this.game).start("member", false);
            Keys.frame(this.game);
        }
    }

    /**
     * Talks to a town character as FIRE facing it does, then closes its greeting.
     */
    private void talk(int event) {
        StoryGame.mapScene.runEvent(event);
        Keys.frame(this.game);
        Keys.press(this.game, -5);
        Keys.frames(this.game, 2);
    }

    private static Actor hero(int i) {
        return (Actor) StoryGame.heroes.elementAt(i);
    }

    private void choose(int[] keys) {
        for (int i = 0; i < keys.length; ++i) {
            Keys.press(this.game, keys[i]);
        }
        Keys.frames(this.game, 32);
    }

    @Test
    public void thePointerShowsBesideTheMemberNamesOnceTheNameStripIsLoaded() throws Exception {
        this.town(false);
        Actor.loadPicture();
        this.talk(HEALER);
        Keys.press(this.game, -5);
        Keys.frame(this.game);

        Image screen = Image.createImage(240, 320);
        this.game.paint(screen.getGraphics());
        int[] pixel = new int[1];
        // Reads the single pixel at (106, 88) where the pointer is expected; the alpha byte is
        // masked off, so only the RGB bits are compared.
        screen.getRGB(pixel, 0, 1, 106, 88, 1, 1);
        assertEquals(0xFFE060, pixel[0] & 0xFFFFFF);
    }

    @Test
    public void revivingAFallenHeroSetsItStandingWithHpAndTakes100Gold() throws Exception {
        this.town(false);
        hero(0).setHpCur(0);
        hero(0).setState(3);
        Actor.setTotalGold(500);
        this.talk(HEALER);
        assertEquals(12, Input.state);

        // The three FIREs revive hero 0: state 1, full HP and 500 - 100 = 400 gold.
        this.choose(new int[] {-5, -5, -5});

        assertEquals(1, hero(0).getState());
        assertEquals(hero(0).getHpMax(), hero(0).getHpCur());
        assertEquals(400, Actor.getTotalGold());

        Keys.press(this.game, -7);
        Keys.frame(this.game);
        assertEquals(2, Input.state);
        // Leaving also clears the service script's slot in SceneManager.mainActive.
        assertFalse(scripting.SceneManager.mainActive[StoryGame.currentScript.mainSlot]);
    }

    @Test
    public void curingChargesOnlyAPoisonedHeroWhoseGoldSuffices() throws Exception {
        this.town(false);
        Actor.setTotalGold(500);
        this.talk(HEALER);
        // DOWN moves to the cure entry.
        Keys.press(this.game, -2);

        // With no poison, the cure takes nothing.
        this.choose(new int[] {-5, -5, -5});
        assertEquals(500, Actor.getTotalGold());

        hero(0).setPoison(1);
        Actor.setTotalGold(30);
        // 30 gold is less than the price, so the poison stays; with 500 the cure costs 50 and the
        // screen stays at state 12.
        this.choose(new int[] {-5, -5, -5});
        assertEquals(1, hero(0).getPoison());
        assertEquals(30, Actor.getTotalGold());

        Actor.setTotalGold(500);
        this.choose(new int[] {-5, -5, -5});
        assertEquals(0, hero(0).getPoison());
        assertEquals(450, Actor.getTotalGold());
        assertEquals(12, Input.state);
    }

    @Test
    public void liftingACurseClearsItAndTakes50Gold() throws Exception {
        this.town(false);
        hero(0).setCurse(1);
        Actor.setTotalGold(500);
        this.talk(HEALER);

        // Two DOWNs reach curse lifting, which costs 500 - 450 = 50 gold.
        this.choose(new int[] {-2, -2, -5, -5, -5});

        assertEquals(0, hero(0).getCurse());
        assertEquals(450, Actor.getTotalGold());
    }

    @Test
    public void jobChangeChangesJobAndSkillsAndTakes300GoldButNotToTheSameJob() throws Exception {
        this.town(true);
        assertEquals(194, hero(1).getKind());
        Actor.setTotalGold(1000);
        this.talk(JOB);
        assertEquals(13, Input.state);

        // This run gives hero 1 kind 193 with the single skill 0, for 1000 - 700 = 300 gold.
        this.choose(new int[] {-5, -5, -2, -5, -5});

        assertEquals(193, hero(1).getKind());
        assertEquals(1, SkillBattleController.getSkillIds(1).length);
        assertEquals(0, SkillBattleController.getSkillIds(1)[0]);
        assertEquals(700, Actor.getTotalGold());

        // Asking for the job hero 1 already has changes neither kind nor gold.
        this.choose(new int[] {-5, -2, -5, -5});
        assertEquals(193, hero(1).getKind());
        assertEquals(700, Actor.getTotalGold());
    }

    @Test
    public void advancedChangeStaysWithinTheBaseJobAndLearnsPromotedSkills() throws Exception {
        this.town(true);
        Actor.setTotalGold(1000);
        this.talk(JOB);

        // Hero 0 is not promoted by this run and keeps all 1000 gold.
        this.choose(new int[] {-2, -5, -2, -5, -5, -5});
        assertFalse(hero(0).isPromoted());
        assertEquals(1000, Actor.getTotalGold());

        // Hero 1 is promoted within kind 194, its first skill becomes 28, and 300 gold is taken.
        this.choose(new int[] {-5, -2, -5, -5});
        assertTrue(hero(1).isPromoted());
        assertEquals(194, hero(1).getKind());
        assertEquals(28, SkillBattleController.getSkillIds(1)[0]);
        assertEquals(700, Actor.getTotalGold());

        Keys.press(this.game, -7);
        // A plain change to 193 after BACK drops the promotion and gives skill 0 again.
        this.choose(new int[] {-5, -5, -2, -5, -5});
        assertFalse(hero(1).isPromoted());
        assertEquals(193, hero(1).getKind());
        assertEquals(0, SkillBattleController.getSkillIds(1)[0]);
    }

    /**
     * In a game continued from the title menu no cue has been shown, so nothing after the job
     * screen resets the clip its lists leave.
     */
    @Test
    public void leavingTheAdvancedJobListOfAContinuedGameRedrawsTheWholeBackground() throws Exception {
        this.town(false);
        // The game is saved, then continued from a fresh title screen with DOWN and FIRE, and
        // frames run while the load holds state 6.
        StoryGame.saveGame();
        this.game = testsupport.Game.title();
        Keys.press(this.game, -2);
        Keys.press(this.game, -5);
        for (int i = 0; i < 100 && Input.state == 6; ++i) {
            Keys.frame(this.game);
        }
        this.talk(JOB);
        this.choose(new int[] {-2, -5});
        Keys.press(this.game, -7);

        Image screen = Image.createImage(240, 320);
        this.game.paint(screen.getGraphics());
        int[] pixel = new int[1];
        // Pixel (80, 30) must show the background colour again once the list is left.
        screen.getRGB(pixel, 0, 1, 80, 30, 1, 1);
        assertEquals(0x10182A, pixel[0] & 0xFFFFFF);
    }

    @Test
    public void theInnCharges20AMemberAndHealsTheStandingHeroes() throws Exception {
        this.town(true);
        hero(0).setHpCur(1);
        hero(1).setHpCur(0);
        hero(1).setState(3);
        Actor.setTotalGold(100);
        StoryGame.mapScene.runEvent(INN);
        // The inn runs straight from its event, and one FIRE takes the stay.
        Keys.frames(this.game, 2);

        Keys.press(this.game, -5);
        Keys.frames(this.game, 2);

        // Two members at 20 each take 40 of the 100 gold; only the standing hero 0 is healed, so
        // the fallen hero 1 keeps 0 HP and state 3.
        assertEquals(60, Actor.getTotalGold());
        assertEquals(hero(0).getHpMax(), hero(0).getHpCur());
        assertEquals(0, hero(1).getHpCur());
        assertEquals(3, hero(1).getState());
    }
}
