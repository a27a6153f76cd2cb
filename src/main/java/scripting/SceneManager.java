package scripting;

import java.util.Hashtable;

/**
 * Owns the loaded scripts and the named scenes. update() runs every active, running script until a
 * command halts it or it ends; a script that ends frees its slot.
 */
public final class SceneManager {
	private static final int MAX_STEPS = 1000;
	public static Script[] mainScripts = new Script[8];
	public static boolean[] mainActive = new boolean[8];
	public static Script[] subScripts = new Script[8];
	public static boolean[] subActive = new boolean[8];
	private static SceneManager instance;
	private final Hashtable scenes = new Hashtable();
	private boolean paused;

	public static SceneManager getInstance() {
		if (instance == null) {
			instance = new SceneManager();
		}
		return instance;
	}

	public void register(ScriptListener listener, String name) {
		this.scenes.put(name, listener);
	}

	ScriptListener getScene(String name) {
		return (ScriptListener) this.scenes.get(name);
	}

	public void pause() {
		this.paused = true;
	}

	public void resume() {
		this.paused = false;
	}

	public Script loadScript(String path, ScriptListener listener) {
		Script script = new Script(readText(path), listener);
		script.mainSlot = freeSlot(mainActive, path);
		mainScripts[script.mainSlot] = script;
		mainActive[script.mainSlot] = true;
		return script;
	}

	public Script loadScriptSecondary(String path, ScriptListener listener) {
		Script script = new Script(readText(path), listener);
		script.subSlot = freeSlot(subActive, path);
		subScripts[script.subSlot] = script;
		subActive[script.subSlot] = true;
		return script;
	}

	public void update() {
		this.run(mainScripts, mainActive);
		this.run(subScripts, subActive);
	}

	private void run(Script[] scripts, boolean[] active) {
		for (int i = 0; i < scripts.length; ++i) {
			Script script = scripts[i];
			// A command may halt the script, pause everything or clear the slot; at most MAX_STEPS
			// statements run per frame, the rest continue next frame.
			for (int steps = 0; steps < MAX_STEPS && !this.paused && active[i] && scripts[i] == script && script.running; ++steps) {
				if (!script.step()) {
					active[i] = false;
					scripts[i] = null;
				}
			}
		}
	}

	private static int freeSlot(boolean[] active, String path) {
		for (int i = 0; i < active.length; ++i) {
			if (!active[i]) {
				return i;
			}
		}
		throw new RuntimeException("no free script slot for " + path);
	}

	private static String readText(String path) {
		String text = KGame.GameData.loadText(path);
		if (text == null) {
			throw new RuntimeException("script not found: " + path);
		}
		return text;
	}
}
