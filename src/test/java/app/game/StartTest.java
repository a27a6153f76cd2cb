/*
 * Boots the game MIDlet headless through Driver and waits for the title menu (Input.state 1). It
 * then presses up and fire and checks that the emulator's current MIDlet is no longer the game, so
 * the exit choice ended it.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import KGame.Input;

import org.junit.Test;
import org.microemu.MIDletBridge;

import testsupport.Driver;

public class StartTest {

    @Test
    public void theMidletBootsThroughTheLogoToTheTitleMenuAndExitEndsIt() throws Exception {
        Driver.boot(new String[] {"--appclassloader", "system", "--logCallLocation", "false",
                "-d", "devices/phone240/device.xml", "app.game.GameMIDlet"});
        // Polls up to 200 times at 50 ms each, about ten seconds, for the logo to hand over to the
        // title menu; the assertion below fails if it never does.
        for (int i = 0; i < 200 && Input.state != 1; ++i) {
            Thread.sleep(50);
        }
        assertEquals(1, Input.state);
        Thread.sleep(300);
        Driver.key(-1);
        Driver.key(-5);
        for (int i = 0; i < 40 && MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet; ++i) {
            Thread.sleep(50);
        }
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet);
    }
}
