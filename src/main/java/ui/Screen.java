package ui;

/**
 * A screen that owns menu lists: a list calls it when an item is chosen.
 */
public interface Screen {

    void onMenuEvent(int mode, String label);
}
