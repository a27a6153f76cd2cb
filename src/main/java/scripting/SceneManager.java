package scripting;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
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
		InputStream in = SceneManager.class.getResourceAsStream(path);
		if (in == null) {
			throw new RuntimeException("script not found: " + path);
		}
		try {
			InputStreamReader reader = new InputStreamReader(in, "UTF-8");
			StringBuffer text = new StringBuffer();
			char[] buffer = new char[1024];
			int count;
			while ((count = reader.read(buffer, 0, buffer.length)) != -1) {
				text.append(buffer, 0, count);
			}
			reader.close();
			return text.toString();
		} catch (IOException e) {
			throw new RuntimeException("cannot read script " + path);
		}
	}
}
