/*
 * Drives the script runner directly: a Recorder listener logs each command with the arguments it
 * reads, answers result queries and halts on "wait". run() loads a script, starts it at "main" and
 * gives the manager one update, so each test sees what a single update does. The checks read the
 * SceneManager's static slot arrays, which is why setUp clears all script state and resumes the
 * manager before every test.
 */
package scripting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import app.game.StoryGame;

import org.junit.Before;
import org.junit.Test;

public class ScriptTest {
	static final class Recorder implements ScriptListener {
		final Vector log = new Vector();

		public void onCommand(Script script, String command) {
			if (command.equals("say")) {
				// The arguments are read in the order the log line shows them, since readInt,
				// readString and popBoolean each take the next value from the script.
				this.log.addElement(command + " " + script.readInt() + " " + script.readString() + " " + script.popBoolean() + " " + script.readInt());
			} else if (command.equals("getInt")) {
				script.setIntResult(script.readInt());
			} else if (command.equals("getBool")) {
				script.setBoolResult(script.popBoolean());
			} else if (command.equals("getName")) {
				script.setStringResult("小明");
			} else if (command.equals("wait")) {
				this.log.addElement(command);
				// Halting here stops the script after the command until a test sets it running
				// again.
				script.setRunning(false);
			} else if (command.equals("walk")) {
				this.log.addElement(command + " " + script.readInt() + " " + script.readString());
			} else {
				// Any other command, such as "mark", is logged with a single string argument.
				this.log.addElement(command + " " + script.readString());
			}
		}
	}

	private SceneManager manager;
	private Recorder recorder;

	@Before
	public void setUp() {
		StoryGame.clearScriptState(null);
		this.manager = SceneManager.getInstance();
		this.manager.resume();
		this.recorder = new Recorder();
	}

	private Script run(String path) {
		Script script = this.manager.loadScript(path, this.recorder);
		script.start("main", false);
		this.manager.update();
		return script;
	}

	@Test
	public void commandsReachListenerWithArgumentsInOrder() {
		Script script = this.run("/scripting/args.s");
		assertEquals(1, this.recorder.log.size());
		assertEquals("say 5 两个 词 true -3", this.recorder.log.elementAt(0));
		// Once main has run to its end, its main slot is no longer active.
		assertFalse(SceneManager.mainActive[script.mainSlot]);
	}

	@Test
	public void jumpsOnIntBooleanAndStringResults() {
		this.run("/scripting/jumps.s");
		assertEquals("[mark intFalls, mark boolFalls]", this.recorder.log.toString());
	}

	@Test
	public void haltAndResume() {
		Script script = this.run("/scripting/halt.s");
		assertEquals("[mark one, wait]", this.recorder.log.toString());
		// A second update while the script is halted adds nothing to the log.
		this.manager.update();
		assertEquals(2, this.recorder.log.size());
		script.setRunning(true);
		// A paused manager skips the script even though it is running again; after resume it runs
		// on to "mark two", ends and leaves its slot empty.
		this.manager.pause();
		this.manager.update();
		assertEquals(2, this.recorder.log.size());
		this.manager.resume();
		this.manager.update();
		assertEquals("[mark one, wait, mark two]", this.recorder.log.toString());
		assertFalse(SceneManager.mainActive[script.mainSlot]);
		assertNull(SceneManager.mainScripts[script.mainSlot]);
	}

	@Test
	public void commandAddressedToRegisteredScene() {
		Recorder map = new Recorder();
		// Commands the script addresses to "map" reach this recorder, while the script's own
		// commands still reach its listener.
		this.manager.register(map, "map");
		this.run("/scripting/scene.s");
		assertEquals("[walk 4 东]", map.log.toString());
		assertEquals("[mark back]", this.recorder.log.toString());
	}

	@Test
	public void clearScriptStateKeepsOnlyTheGivenScriptsSlots() {
		Script firstMain = this.run("/scripting/idle.s");
		Script secondMain = this.run("/scripting/idle.s");
		Script firstSub = this.manager.loadScriptSecondary("/scripting/idle.s", this.recorder);
		Script secondSub = this.manager.loadScriptSecondary("/scripting/idle.s", this.recorder);
		assertEquals(0, firstMain.mainSlot);
		assertEquals(1, secondMain.mainSlot);
		assertEquals(0, firstSub.getSubSlot());
		assertEquals(1, secondSub.getSubSlot());
		TempScene.items.addElement("x");

		// Keeping the second main script leaves only main slot 1 active, clears the other main
		// slot and both sub slots, and empties TempScene.items.
		StoryGame.clearScriptState(secondMain);
		assertTrue(SceneManager.mainActive[1]);
		assertSame(secondMain, SceneManager.mainScripts[1]);
		assertFalse(SceneManager.mainActive[0]);
		assertFalse(SceneManager.subActive[0]);
		assertFalse(SceneManager.subActive[1]);
		assertTrue(TempScene.items.isEmpty());

		Script sub = this.manager.loadScriptSecondary("/scripting/idle.s", this.recorder);
		// Keeping a sub script keeps its own sub slot and drops main slot 1 as well.
		StoryGame.clearScriptState(sub);
		assertTrue(SceneManager.subActive[sub.getSubSlot()]);
		assertSame(sub, SceneManager.subScripts[sub.getSubSlot()]);
		assertFalse(SceneManager.mainActive[1]);
		assertNull(SceneManager.mainScripts[1]);
	}
}
