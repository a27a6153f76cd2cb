/*
 * Runs the game headless in the emulator: boot starts it and waits for a screen, key sends a press
 * and a release, shot saves the display to a PNG, and main plays a script file of those steps. The
 * game tests call boot and key directly, while main serves as a command-line runner.
 */
package testsupport;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import javax.imageio.ImageIO;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Plays the game headless from a script file of lines: "wait MS", "key CODE" (a MIDP key code:
 * -1 up, -2 down, -3 left, -4 right, -5 fire, -6 left soft, -7 right soft, 48-57 digits),
 * "shot FILE.png", "quit". Usage: Driver SCRIPT [emulator args] MIDletClass.
 */
public final class Driver {

    public static void boot(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        Headless.main(args);
        // Waits up to 100 times 50 ms for both the MIDlet access and a current displayable, then
        // returns even if neither has appeared.
        for (int i = 0; i < 100 && (MIDletBridge.getMIDletAccess() == null
                || MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() == null); ++i) {
            Thread.sleep(50);
        }
    }

    public static void key(int code) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
        // The emulator runs the game on its own threads, so the pauses give it time to handle the
        // press and the release.
        Thread.sleep(120);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
        Thread.sleep(120);
    }

    public static void shot(String path) throws Exception {
        J2SEMutableImage image = (J2SEMutableImage) ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayImage();
        java.awt.Image awt = image.getImage();
        // The display image is copied into a plain RGB BufferedImage, which ImageIO can write as
        // PNG.
        BufferedImage out = new BufferedImage(awt.getWidth(null), awt.getHeight(null), BufferedImage.TYPE_INT_RGB);
        out.getGraphics().drawImage(awt, 0, 0, null);
        ImageIO.write(out, "png", new File(path));
    }

    public static void main(String[] args) throws Exception {
        String[] rest = new String[args.length - 1];
        System.arraycopy(args, 1, rest, 0, rest.length);
        boot(rest);
        BufferedReader in = new BufferedReader(new FileReader(args[0]));
        String line;
        while ((line = in.readLine()) != null) {
            // Lines are split on single spaces after trimming; a blank line or an unknown command
            // matches no branch and is skipped.
            String[] parts = line.trim().split(" ");
            if (parts[0].equals("wait")) {
                Thread.sleep(Integer.parseInt(parts[1]));
            } else if (parts[0].equals("key")) {
                key(Integer.parseInt(parts[1]));
            } else if (parts[0].equals("shot")) {
                shot(parts[1]);
            } else if (parts[0].equals("quit")) {
                break;
            }
        }
        // System.exit ends the emulator's threads together with the runner.
        System.exit(0);
    }
}
