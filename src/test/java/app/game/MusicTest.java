/*
 * Checks which track the music player is told to play as the title menu, scripts, fights and the
 * MIDlet's hide and show notifications change the game state. The track is read from MusicPlayer's
 * musicPath, null when nothing plays. field() builds on MapTest.town(), while until() and win()
 * push a scripted fight forward frame by frame with an upper bound of frames, so a stuck game
 * fails an assert instead of hanging.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import KGame.Input;
import KGame.Keys;

import battle.FightScene;

import org.junit.Test;

import testsupport.Game;

public class MusicTest {
    /**
     * The player is a singleton, so its musicPath carries over between tests; each test first sets
     * up a game that chooses a track.
     */
    private final MusicPlayer player = MusicPlayer.getInstance();
    private StoryGame game;

    /**
     * A new game past its opening, on the field map with its own track.
     */
    private void field() throws Exception {
        this.game = MapTest.town();
        // Map event 20 with sixty frames takes the game from the town to the field map, as the
        // asserts below confirm.
        StoryGame.mapScene.runEvent(20);
        Keys.frames(this.game, 60);
        assertEquals("field", StoryGame.getMapName());
        assertEquals(2, Input.state);
    }

    private void run(String path, String label) {
        // start is called with false, as in every test of this package; one frame then lets the
        // script's first commands run.
        StoryGame.loadScript(path, this.game).start(label, false);
        Keys.frame(this.game);
    }

    private void until(int input, int fight) {
        // Up to 400 frames, stopping as soon as both the game state and the fight state match; the
        // asserts then fail if the bound ran out.
        for (int i = 0; i < 400 && !(Input.state == input && FightScene.state == fight); ++i) {
            Keys.frame(this.game);
        }
        assertEquals(input, Input.state);
        assertEquals(fight, FightScene.state);
    }

    /**
     * 攻 on the enemy until the fight is won.
     */
    private void win() {
        // At most ten rounds; -5 is the FIRE key, pressed twice to choose the attack and its
        // target.
        for (int i = 0; i < 10 && Input.state == 4; ++i) {
            Keys.press(this.game, -5);
            Keys.press(this.game, -5);
            // Frames run until the fight is back in state 2 for the next command, or the game has
            // left state 4 because the fight ended.
            for (int j = 0; j < 200 && Input.state == 4 && FightScene.state != 2; ++j) {
                Keys.frame(this.game);
            }
        }
        assertEquals(2, Input.state);
    }

    @Test
    public void theTitleMenuTurnsTheThemeOnOffAndOnAgain() throws Exception {
        this.game = Game.title();
        assertEquals("/music/zhuti.mid", this.player.musicPath);
        // Two downs reach the menu row that toggles the music; each FIRE on it flips musicOn and
        // sets volumeLevel to 100 or 0.
        Keys.press(this.game, -2);
        Keys.press(this.game, -2);

        Keys.press(this.game, -5);
        assertTrue(StoryGame.musicOn);
        assertEquals(100, StoryGame.volumeLevel);
        Keys.press(this.game, -5);
        assertFalse(StoryGame.musicOn);
        assertEquals(0, StoryGame.volumeLevel);
        // A third press turns the music on again and the title theme is handed to the player
        // again.
        Keys.press(this.game, -5);

        assertTrue(StoryGame.musicOn);
        assertEquals("/music/zhuti.mid", this.player.musicPath);
    }

    @Test
    public void theMusicCommandHandsItsTrackToThePlayer() throws Exception {
        this.game = Game.title();

        this.run("/app/game/music.s", "boss");

        assertEquals("/music/bossFight.mid", this.player.musicPath);
    }

    @Test
    public void theFightPlaysItsTrackAndTheWinReturnsToTheTrackBeforeIt() throws Exception {
        this.field();
        assertEquals("/music/field.mid", this.player.musicPath);

        // wolf starts a fight; until(4, 2) waits for the fight to be under way before the fight
        // track is checked.
        this.run("/app/game/music.s", "wolf");
        this.until(4, 2);
        assertEquals("/music/npcFight.mid", this.player.musicPath);

        // Winning puts back the track that played before the fight, here the field's.
        this.win();
        assertEquals("/music/field.mid", this.player.musicPath);
    }

    @Test
    public void hidingOnTheMapFreezesScriptsAndMusicUntilShownThenPausesTheMapIntoTheMenu() throws Exception {
        this.field();

        // Hiding stops the music; a script started while hidden does not run, even over three
        // frames, so its track never reaches the player.
        this.game.hideNotify();
        assertNull(this.player.musicPath);
        this.run("/app/game/music.s", "boss");
        Keys.frames(this.game, 3);
        assertNull(this.player.musicPath);
        // Showing resumes the track that was playing when hidden; the frozen script runs on the
        // next frame and switches to the boss track.
        this.game.showNotify();
        assertEquals("/music/field.mid", this.player.musicPath);
        Keys.frame(this.game);
        assertEquals("/music/bossFight.mid", this.player.musicPath);

        // A second hide and show on the map leaves the game in the menu, state 3, with the music
        // as it was.
        this.game.hideNotify();
        this.game.showNotify();
        assertEquals(3, Input.state);
        assertEquals("/music/bossFight.mid", this.player.musicPath);
    }

    @Test
    public void hidingDuringAFightShowsThePausePageAndShowResumesTheFight() throws Exception {
        this.field();
        this.run("/app/game/music.s", "wolf");
        this.until(4, 2);

        // Hiding in a fight opens the menu's pause page 6 and sets inFightHide, which win() later
        // expects cleared.
        this.game.hideNotify();
        assertEquals(3, Input.state);
        assertEquals(6, StoryGame.gameMenu.page);
        assertTrue(StoryGame.inFightHide);
        assertNull(this.player.musicPath);
        // Unlike on the map, showing during a fight keeps the pause page and the music stays off
        // until FIRE is pressed.
        this.game.showNotify();
        Keys.frame(this.game);
        assertEquals(3, Input.state);
        assertEquals(6, StoryGame.gameMenu.page);
        assertNull(this.player.musicPath);

        // FIRE on the pause page returns to the fight where it stopped and restarts the fight
        // track.
        Keys.press(this.game, -5);
        assertEquals(4, Input.state);
        assertEquals(2, FightScene.state);
        assertEquals("/music/npcFight.mid", this.player.musicPath);
        this.win();
        assertFalse(StoryGame.inFightHide);
        assertEquals("/music/field.mid", this.player.musicPath);
    }
}
