package KGame;

/**
 * Presses keys for tests and runs frames of a game as its loop does.
 */
public final class Keys {
    private static final class Pad extends Input {
        public void runFrame() {
        }
    }

    private static Pad pad;

    /**
     * A key press read as one frame, with no game running the frame.
     */
    public static void press(int keyCode) {
        if (pad == null) {
            pad = new Pad();
        }
        pad.keyPressed(keyCode);
        pad.readKeys();
    }

    /**
     * One frame of the game loop: keys, then the game's frame.
     */
    public static void frame(Input game) {
        game.readKeys();
        game.runFrame();
    }

    public static void frames(Input game, int count) {
        for (int i = 0; i < count; ++i) {
            frame(game);
        }
    }

    /**
     * A key press followed by the frame that reads it.
     */
    public static void press(Input game, int keyCode) {
        game.keyPressed(keyCode);
        frame(game);
    }
}
