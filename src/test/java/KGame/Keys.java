package KGame;

/**
 * Presses keys for tests: each press is read as one frame of the game loop.
 */
public final class Keys {
    private static final class Pad extends Input {
        public void runFrame() {
        }
    }

    private static Pad pad;

    public static void press(int keyCode) {
        if (pad == null) {
            pad = new Pad();
        }
        pad.keyPressed(keyCode);
        pad.readKeys();
    }
}
