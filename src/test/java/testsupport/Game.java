package testsupport;

import KGame.Input;
import KGame.Keys;

import app.game.BattleState;
import app.game.StoryGame;

/**
 * A fresh game on the headless phone, stepped frame by frame by the test.
 */
public final class Game {

    public static StoryGame start() throws Exception {
        Phone.setUp();
        Input.setState(0);
        BattleState.menuIndex = 0;
        StoryGame.mapName = "";
        StoryGame.clearScriptState(null);
        return new StoryGame();
    }

    /**
     * A fresh game run through its logo to the title menu.
     */
    public static StoryGame title() throws Exception {
        StoryGame game = start();
        for (int i = 0; i < 400 && Input.state != 1; ++i) {
            Keys.frame(game);
        }
        Keys.frames(game, 2);
        return game;
    }
}
