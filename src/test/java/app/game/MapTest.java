/*
 * Drives a fresh game through its title menu and opening into the town, then walks the hero with
 * simulated key presses and checks the resulting tile positions, facing, camera and story state.
 * The static helpers town(), hero() and walk() are shared with the other tests of this package, so
 * their key and frame counts set the starting point for all of them. town() puts back the statics
 * an earlier game left, because every test here runs in the same JVM and reads global state of
 * StoryGame, Input and ActorSprite.
 */
package app.game;

import static org.junit.Assert.assertEquals;

import KGame.Input;
import KGame.Keys;

import battle.Actor;
import entity.ActorSprite;

import org.junit.Test;

import testsupport.Game;

public class MapTest {
    /**
     * Negative key codes as Keys.press takes them; the other test classes pass the same numbers
     * raw or under the same names.
     */
    private static final int UP = -1;
    private static final int DOWN = -2;
    private static final int LEFT = -3;
    private static final int RIGHT = -4;
    private static final int FIRE = -5;

    /**
     * A new game from the title menu, played through its opening dialogue into the town. The
     * statics an earlier game of this JVM left behind are put back first.
     */
    static StoryGame town() throws Exception {
        // The script arrays get eight fresh slots so a script still held from an earlier test
        // cannot run in this game.
        Input.setState(0);
        BattleState.menuIndex = 0;
        scripting.SceneManager.mainScripts = new scripting.Script[8];
        scripting.SceneManager.mainActive = new boolean[8];
        StoryGame game = Game.title();
        // The first FIRE picks the title menu's top row, which NewGameTest shows builds a new
        // party.
        Keys.press(game, FIRE);
        Keys.frames(game, 3);
        Keys.press(game, FIRE);
        // Sixty frames let the opening play out; NewGameTest checks the state, map "three" and the
        // hero at (10, 24) it ends in.
        Keys.frames(game, 60);
        return game;
    }

    /**
     * The hero is the first entry of the actor list, so the list must not be cleared without the
     * hero being put back first.
     */
    static ActorSprite hero() {
        return (ActorSprite) ActorSprite.getActors().elementAt(0);
    }

    /**
     * Presses a walk key count times, each press followed by the frames of one step.
     */
    static void walk(StoryGame game, int key, int count) {
        for (int i = 0; i < count; ++i) {
            Keys.press(game, key);
            // Four frames are enough for one tile step, so each press moves the hero at most one
            // tile, as the position asserts below count.
            Keys.frames(game, 4);
        }
    }

    @Test
    public void walkingMovesTheHeroScrollsTheViewAndStopsAtAWall() throws Exception {
        StoryGame game = town();
        int cameraX = StoryGame.mapScene.cameraX;

        // From the start x of 10, three steps left give 7; the camera moves 16 for those steps.
        walk(game, LEFT, 3);
        assertEquals(7, hero().getX());
        assertEquals(24, hero().getY());
        assertEquals(cameraX - 16, StoryGame.mapScene.cameraX);

        // Down from (7, 24) is blocked: y stays 24 and only the facing changes, to the value 4.
        walk(game, DOWN, 1);
        assertEquals(24, hero().getY());
        assertEquals(4, hero().getDirection());
    }

    @Test
    public void anActorAddedByAddActorWalksOneStepBehindTheHero() throws Exception {
        StoryGame game = town();
        // The script adds the follower as the second actor, behind the hero at index 0.
        StoryGame.loadScript("/app/game/follower.s", game).start("main", false);
        Keys.frame(game);
        ActorSprite follower = (ActorSprite) ActorSprite.getActors().elementAt(1);

        // Hero goes (10,24) to (10,23) then (9,23); the follower takes each tile the hero just
        // left, so it ends at (10,23).
        walk(game, UP, 1);
        walk(game, LEFT, 1);
        assertEquals(10, follower.getX());
        assertEquals(23, follower.getY());
        assertEquals(6, follower.getDirection());

        // Another step left puts the hero at (8,23) and the follower on the hero's previous tile
        // (9,23).
        walk(game, LEFT, 1);
        assertEquals(9, follower.getX());
        assertEquals(23, follower.getY());
    }

    @Test
    public void talkingToTheHealerRunsItsEventWhoseDialogueHaltsTheScript() throws Exception {
        StoryGame game = town();
        // Nineteen steps up from y 24 give y 5, three right from x 10 give x 13.
        walk(game, UP, 19);
        walk(game, RIGHT, 3);
        // This twentieth up press does not move the hero (y is still 5 below), so it only turns it
        // to face the healer.
        walk(game, UP, 1);
        assertEquals(13, hero().getX());
        assertEquals(5, hero().getY());

        // healerKind is reset first so the asserts can tell whether the event's later line set it.
        HealerScreen.healerKind = 0;
        Keys.press(game, FIRE);
        Keys.frames(game, 10);
        // After the first FIRE the dialogue is open but the script has stopped there, so
        // healerKind is still 0.
        assertEquals(2, Input.state);
        assertEquals(0, HealerScreen.healerKind);

        // Closing the dialogue lets the script go on, which sets healerKind to 1 and moves the
        // game to state 12.
        Keys.press(game, FIRE);
        Keys.frames(game, 2);
        assertEquals(1, HealerScreen.healerKind);
        assertEquals(12, Input.state);
    }

    @Test
    public void aLongDialogueTurnsItsPagesBeforeTheScriptGoesOn() throws Exception {
        StoryGame game = town();
        Actor.setTotalGold(0);
        StoryGame.loadScript("/app/game/pages.s", game).start("main", false);
        Keys.frames(game, 3);

        Keys.press(game, FIRE);
        Keys.frames(game, 3);
        // The gold is still 0 after the first page, so the script's gold change waits until every
        // page is closed.
        assertEquals(0, Actor.getTotalGold());

        Keys.press(game, FIRE);
        Keys.frames(game, 3);
        // The second FIRE closes the last page and the script adds 5 gold.
        assertEquals(5, Actor.getTotalGold());
    }

    @Test
    public void theInnChoiceReachesTheScriptThroughGetSelect() throws Exception {
        StoryGame game = town();
        walk(game, UP, 19);
        // Two steps left from x 10 give x 8; the down press is blocked at y 5 and turns the hero
        // toward the inn keeper.
        walk(game, LEFT, 2);
        walk(game, DOWN, 1);
        assertEquals(8, hero().getX());
        assertEquals(5, hero().getY());
        Actor.setTotalGold(50);

        Keys.press(game, FIRE);
        Keys.frames(game, 3);
        // DOWN moves the choice to its second row before FIRE confirms it.
        Keys.press(game, DOWN);
        Keys.press(game, FIRE);
        Keys.frames(game, 3);
        // No gold is taken while the dialogue after the choice is still open.
        assertEquals(50, Actor.getTotalGold());

        Keys.press(game, FIRE);
        Keys.frames(game, 3);
        Keys.press(game, FIRE);
        Keys.frames(game, 3);
        // Once the remaining pages close the script charges the inn's price: 50 becomes 30, a cost
        // of 20.
        assertEquals(30, Actor.getTotalGold());
    }

    @Test
    public void theTownExitLoadsTheFieldMap() throws Exception {
        StoryGame game = town();
        // One step down from the start tile reaches the exit; sixty frames let the map change
        // finish.
        walk(game, DOWN, 1);
        Keys.frames(game, 60);

        assertEquals("field", StoryGame.getMapName());
        assertEquals(2, Input.state);
        assertEquals(10, hero().getX());
        // The field map places the hero at (10, 1).
        assertEquals(1, hero().getY());
    }

    @Test
    public void aSavedMapComesBackWithTheHerosPlaceAndTheStoryFlags() throws Exception {
        StoryGame game = town();
        walk(game, LEFT, 2);
        // flag.s sets story flag 2 to 1 and changes missionText, which the restore must bring
        // back.
        StoryGame.loadScript("/app/game/flag.s", game).start("main", false);
        Keys.frame(game);
        String mission = StoryGame.missionText;
        // The map and events are saved under key "1" while the hero stands at (8, 24).
        StoryGame.mapScene.syncMap("1");
        StoryGame.mapScene.syncEvents("1");

        walk(game, RIGHT, 2);
        walk(game, DOWN, 1);
        Keys.frames(game, 60);
        assertEquals("field", StoryGame.getMapName());
        // Events, mission text and actors are cleared so every value asserted afterwards can only
        // come from the load.
        core.EventManager.reset();
        StoryGame.missionText = null;
        ActorSprite.getActors().removeAllElements();

        StoryGame.mapScene.loadMap("1");
        StoryGame.mapScene.loadEvents("1");
        assertEquals("three", StoryGame.getMapName());
        assertEquals(1, ActorSprite.getActors().size());
        // The restored hero keeps the person name given by the opening.
        assertEquals("\u4e3b\u89d2", hero().getPersonName());
        assertEquals(8, hero().getX());
        assertEquals(24, hero().getY());
        assertEquals(1, core.EventManager.getFlag(2));
        assertEquals(mission, StoryGame.missionText);
    }
}
