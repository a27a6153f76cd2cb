/*
 * Accepts every script command without acting on it; items is a static shared by all instances.
 */
package scripting;

import java.util.Vector;

public final class TempScene implements ScriptListener {
	public static Vector items = new Vector();

	public void onCommand(Script script, String command) {
	}
}
