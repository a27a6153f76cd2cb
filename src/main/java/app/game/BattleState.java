/*
 * Runs the title menu as a script listener. start loads /menu.s and runs it from a label, and the
 * script calls back onCommand to set the background and append entries. Each frame, update moves
 * the cursor or carries out the chosen entry, and paint draws the entries. The static menuIndex is
 * shared with other code, and while it is 1 input is ignored and only a cleared screen is drawn.
 */
package app.game;

import java.util.Vector;

/**
 * The title menu (state 1, scene "mMenu"). Its script /menu.s sets the background and adds the
 * entries; each entry names what FIRE does: newGame, continue, music or exit. menuIndex 1 (a new
 * game is starting) hides the menu.
 */
public final class BattleState implements scripting.ScriptListener {
	public static int menuIndex;
	public scripting.Script script;
	private final StoryGame game;
	private KGame.Image background;
	private final Vector texts = new Vector();
	/**
	 * Parallel to texts: the entry at index i runs actions[i], so both vectors must grow together.
	 */
	private final Vector actions = new Vector();
	private int cursor;

	public BattleState(StoryGame game) {
		this.game = game;
	}

	public final void start(String label, boolean flag) {
		// The script is loaded anew on each call, replacing the previous one, before it starts at
		// the given label.
		this.script = StoryGame.loadScript("/menu.s", this);
		this.script.start(label, flag);
	}

	/**
	 * An addItem command reads the label first and the action second. Any other command is
	 * ignored.
	 */
	public final void onCommand(scripting.Script script, String command) {
		if (command.equals("setBackground")) {
			this.background = KGame.Resources.loadImage(script.readString());
		} else if (command.equals("addItem")) {
			this.texts.addElement(script.readString());
			this.actions.addElement(script.readString());
		}
	}

	public final void update() {
		int count = this.texts.size();
		// With no entries yet, the return also keeps the modulo below from dividing by zero.
		if (menuIndex == 1 || count == 0) {
			return;
		}
		if (KGame.Input.isPressed(8200)) {
			// Adding count before subtracting keeps the operand non-negative. With 3 entries and
			// the cursor at 0, (0+3-1)%3 gives 2, which wraps to the last entry.
			this.cursor = (this.cursor + count - 1) % count;
		} else if (KGame.Input.isPressed(16896)) {
			this.cursor = (this.cursor + 1) % count;
		} else if (KGame.Input.isPressed(131136 | 262144)) {
			String action = (String) this.actions.elementAt(this.cursor);
			// An action string that matches none of these four does nothing.
			if (action.equals("newGame")) {
				this.game.newGame();
			} else if (action.equals("continue")) {
				this.game.showTransition(5, 3);
			} else if (action.equals("music")) {
				StoryGame.musicOn = !StoryGame.musicOn;
				StoryGame.setVolume(StoryGame.musicOn ? 100 : 0);
			} else if (action.equals("exit")) {
				this.game.quit();
			}
		}
	}

	public final void paint(KGame.Canvas canvas) {
		battle.Painter.clearScreen(canvas);
		if (menuIndex == 1) {
			return;
		}
		if (this.background != null) {
			canvas.drawImage(this.background, 0, 0, 20);
		}
		for (int i = 0; i < this.texts.size(); ++i) {
			String text = (String) this.texts.elementAt(i);
			if (this.actions.elementAt(i).equals("music")) {
				// The music entry shows its current state, on or off, after its label.
				text += StoryGame.musicOn ? "：开" : "：关";
			}
			canvas.setColor(i == this.cursor ? 0xFFFFFF00 : 0xFFFFFFFF);
			// Rows are 24 pixels apart from y=180, so the third entry (i=2) sits at 228.
			canvas.drawString(text, StoryGame.screenWidth / 2, 180 + i * 24, 17);
		}
	}
}
