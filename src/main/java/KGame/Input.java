/*
 * Runs the game loop and collects key presses for a full-screen MIDP GameCanvas. start launches a
 * thread that reads the keys, calls the subclass runFrame and flushes the off-screen buffer, then
 * sleeps 50 ms. keyPressed runs on the UI thread and ORs one bit per key into pendingKeys under
 * the lock. readKeys moves those bits into pressedKeys once per frame, so isPressed sees each
 * press for one frame. The screen size and the single Canvas are static and are set by the
 * constructor.
 */
package KGame;

import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

public abstract class Input extends GameCanvas implements Runnable {
    public static MIDlet midlet;
    public static int state;
    private static Canvas canvas;
    private static int screenWidth;
    private static int screenHeight;
    private static final Object lock = new Object();
    private static int pendingKeys;
    private static int pressedKeys;
    private volatile boolean hidden;
    private volatile boolean running;

    protected Input() {
        // Passing false keeps key events flowing to keyPressed.
        super(false);
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        canvas = new Canvas(getGraphics(), screenWidth, screenHeight);
    }

    public static void setState(int s) {
        synchronized (lock) {
            state = s;
            // Both key sets are cleared so a press made before the state change does not act after
            // it.
            pendingKeys = 0;
            pressedKeys = 0;
        }
    }

    public static boolean isPressed(int mask) {
        return (pressedKeys & mask) != 0;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static Canvas getCanvas() {
        return canvas;
    }

    public abstract void runFrame();

    public final void start() {
        this.running = true;
        new Thread(this).start();
    }

    public final void run() {
        while (this.running) {
            readKeys();
            runFrame();
            flushGraphics();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
    }

    final void readKeys() {
        synchronized (lock) {
            // While hidden, any queued keys are thrown away instead of being handed to the next
            // frame.
            if (this.hidden) {
                pendingKeys = 0;
            }
            pressedKeys = pendingKeys;
            pendingKeys = 0;
        }
    }

    protected void keyPressed(int keyCode) {
        int key = 0;
        if (keyCode >= 48 && keyCode <= 57) {
            // Digit keys 48 to 57 map to bits 1 to 10; for example '5' (53) gives 1 << 6 = 64.
            key = 1 << (keyCode - 48 + 1);
        } else if (keyCode == -6) {
            key = 262144;
        } else if (keyCode == -7) {
            key = 524288;
        } else {
            int action = 0;
            try {
                // getGameAction throws for key codes it does not know; action then stays 0,
                // matches no case, and key stays 0, so nothing is queued.
                action = getGameAction(keyCode);
            } catch (IllegalArgumentException e) {
            }
            switch (action) {
                case UP:
                    key = 8192;
                    break;
                case DOWN:
                    key = 16384;
                    break;
                case LEFT:
                    key = 32768;
                    break;
                case RIGHT:
                    key = 65536;
                    break;
                case FIRE:
                    key = 131072;
                    break;
            }
        }
        synchronized (lock) {
            pendingKeys |= key;
        }
    }

    protected void hideNotify() {
        onHide();
    }

    protected void showNotify() {
        onShow();
    }

    public void onHide() {
        this.hidden = true;
    }

    public void onShow() {
        synchronized (lock) {
            // Keys queued while the canvas was hidden are dropped when it is shown again.
            pendingKeys = 0;
        }
        this.hidden = false;
    }

    public void quit() {
        // running is cleared first, so the loop stops after its current frame; midlet must be set
        // before this is called.
        this.running = false;
        midlet.notifyDestroyed();
    }
}
