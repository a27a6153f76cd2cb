package KGame;

/**
 * Callback that receives a screen event type and three integer values.
 */
public interface ScreenListener {
    void onScreenEvent(int type, int value, int flag, int extra);
}
