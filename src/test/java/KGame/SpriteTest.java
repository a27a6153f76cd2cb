/*
 * Loads a three-frame walk animation and checks that nextFrame advances and wraps, and that
 * switching animation and state gives a different frame count.
 */
package KGame;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class SpriteTest {
    @BeforeClass
    public static void setUp() throws Exception {
        testsupport.Phone.setUp();
    }

    @Test
    public void nextFrameStepsThroughTheAnimationAndWraps() {
        Sprite sprite = new Sprite("/KGame/walk.sprite", "/KGame/walk.png");
        assertEquals(3, sprite.getFrameCount());
        sprite.nextFrame();
        sprite.nextFrame();
        assertEquals(2, sprite.getFrame());
        // The third step, from frame 2, wraps back to 0.
        sprite.nextFrame();
        assertEquals(0, sprite.getFrame());
        sprite.setAnimation(1);
        sprite.setState(1);
        assertEquals(2, sprite.getFrameCount());
    }
}
