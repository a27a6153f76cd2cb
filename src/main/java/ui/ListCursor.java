package ui;

/**
 * Row of the game menu's small action box; the cursor is drawn at base + row * 20.
 */
public final class ListCursor {
	public static int row;
}
