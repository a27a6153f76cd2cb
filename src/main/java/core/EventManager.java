/*
 * Keeps story flags in one static table, so every instance, script and save sees the same values.
 * write and read share one layout: a count, then one id/value int pair per flag.
 */
package core;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Scene "event": story flags and the colour palette of the scripts. Commands: "setFlag id value"
 * and "getFlag id" (result: the value, 0 if never set).
 */
public final class EventManager implements scripting.ScriptListener {
	/**
	 * Seven entries, so getColor throws ArrayIndexOutOfBoundsException for any index outside 0..6.
	 */
	private static final int[] PALETTE = {0xFF000000, 0xFFFFFFFF, 0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFF00, 0xFF808080};
	private static final Hashtable flags = new Hashtable();

	public static int getColor(int index) {
		return PALETTE[index];
	}

	public static void reset() {
		flags.clear();
	}

	public static int getFlag(int id) {
		Integer value = (Integer) flags.get(new Integer(id));
		return value == null ? 0 : value.intValue();
	}

	public static void write(KGame.RecordStore store) throws IOException {
		// The count goes first so that read knows how many pairs follow; the pair order follows
		// the Hashtable enumeration and is not fixed.
		store.write(flags.size());
		Enumeration keys = flags.keys();
		while (keys.hasMoreElements()) {
			Integer id = (Integer) keys.nextElement();
			store.write(id.intValue());
			store.write(((Integer) flags.get(id)).intValue());
		}
	}

	public static void read(KGame.RecordStore store) throws IOException {
		// Clearing first means that flags missing from the saved data do not survive the load.
		flags.clear();
		int count = store.readInt();
		for (int i = 0; i < count; ++i) {
			int id = store.readInt();
			flags.put(new Integer(id), new Integer(store.readInt()));
		}
	}

	public final void onCommand(scripting.Script script, String command) {
		if (command.equals("setFlag")) {
			int id = script.readInt();
			// The id is read before the value; setting an id again overwrites its old value.
			flags.put(new Integer(id), new Integer(script.readInt()));
		} else if (command.equals("getFlag")) {
			script.setIntResult(getFlag(script.readInt()));
		}
	}
}
