package core;

import java.util.Hashtable;

/**
 * Scene "event": story flags and the colour palette of the scripts.
 */
public final class EventManager implements scripting.ScriptListener {
	private static final int[] PALETTE = {0xFF000000, 0xFFFFFFFF, 0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFF00, 0xFF808080};
	private static final Hashtable flags = new Hashtable();

	public static int getColor(int index) {
		return PALETTE[index];
	}

	public static void reset() {
		flags.clear();
	}

	public final void onCommand(scripting.Script script, String command) {
		// TODO(map)
	}
}
