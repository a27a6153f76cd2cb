/*
 * Feeds raw key events to a bare Input subclass and checks what Input.isPressed answers after
 * readKeys. A press of -1 or '2' answers for 8200 on every query in that frame. A repeat of a held
 * key does not answer, and '2' does not answer for 16896.
 */
package KGame;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class InputTest {
    static final class Game extends Input {
        public void runFrame() {
        }

        void hold(int keyCode) {
            keyRepeated(keyCode);
        }
    }

    @BeforeClass
    public static void setUp() throws Exception {
        testsupport.Phone.setUp();
    }

    @Test
    public void directionAndDigitAnswerOnceWhilePressed() {
        Game game = new Game();
        game.keyPressed(-1);
        game.readKeys();
        assertTrue(Input.isPressed(8200));
        assertTrue(Input.isPressed(8200));
        game.hold(-1);
        game.readKeys();
        assertFalse(Input.isPressed(8200));
        game.keyPressed('2');
        game.readKeys();
        assertTrue(Input.isPressed(8200));
        assertFalse(Input.isPressed(16896));
    }
}
