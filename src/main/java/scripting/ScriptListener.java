/*
 * Receives each script command, reading its arguments from the script and setting results there.
 */
package scripting;

public interface ScriptListener {
	void onCommand(Script script, String command);
}
