/*
 * On the first startApp only, registers the MIDlet with KGame.Input, then shows and starts one
 * StoryGame; pause and destroy do nothing.
 */
package app.game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMIDlet extends MIDlet {
	private StoryGame game;

	protected void startApp() {
		if (this.game == null) {
			KGame.Input.midlet = this;
			this.game = new StoryGame();
			Display.getDisplay(this).setCurrent(this.game);
			this.game.start();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
