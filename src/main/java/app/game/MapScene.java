package app.game;

import entity.ActorSprite;
import sprite.BattleState;

import java.io.IOException;
import java.util.Vector;

/**
 * Scene "map": the walking map, its events and the saved map state. A map is the text resource
 * /map/NAME.map, one entry a line: "chapter n"; "start x y direction"; "tile c blocked RRGGBB" (a
 * tile kind: its character in the rows, 1 if it blocks, its colour); "row ..." (the tile
 * characters of one row, top to bottom); "person name x y direction event" (a character from
 * /person.db: FIRE while facing it runs its event); "trigger x y event" (runs when the hero steps
 * on it). Events are the rows of /event.db: id, then the script run with the game as listener. The
 * hero is the first actor of the ActorSprite chain; the others follow it. The map reads no keys
 * while the current script runs.
 */
public final class MapScene implements scripting.ScriptListener {
	private static final int[] STEP_X = {0, -1, 0, 1};
	private static final int[] STEP_Y = {1, 0, -1, 0};
	public static boolean canFly;
	private static int chapter;
	private final StoryGame game;
	public int fadeMode;
	public int state;
	public boolean inputEnabled;
	private String name;
	private String[] grid;
	private String tileKinds;
	private int[] tileColors;
	private boolean[] tileBlocked;
	private int startX;
	private int startY;
	private int startDirection;
	private final Vector persons = new Vector();
	private final Vector personEvents = new Vector();
	private final Vector triggers = new Vector();
	private int stepX;
	private int stepY;
	private int viewX;
	private int viewY;
	private int viewWidth;
	private int viewHeight;
	private int top;
	private int bottom;
	private int left;
	private int right;
	private int mode;
	int cameraX;
	int cameraY;
	private boolean stepped;

	public MapScene(StoryGame game) {
		this.game = game;
		this.viewWidth = KGame.Input.getScreenWidth();
		this.viewHeight = KGame.Input.getScreenHeight();
	}

	/**
	 * Story chapter 0..7 of the loaded map; picks the item shop's stock.
	 */
	public static int chapter() {
		return chapter;
	}

	private static boolean isRunning(scripting.Script script) {
		return script != null && script.mainSlot >= 0 && scripting.SceneManager.mainScripts[script.mainSlot] == script;
	}

	private ActorSprite hero() {
		Vector actors = ActorSprite.getActors();
		return actors.size() == 0 ? null : (ActorSprite) actors.elementAt(0);
	}

	/**
	 * Glides the actors, and with the hero standing still, input on (an effect turns it off until
	 * its bars have opened) and no current script running: a trigger under a finished step, else a
	 * walk key, FIRE at a character, or the left soft key for the game menu.
	 */
	public final void update() {
		if (this.grid == null) {
			return;
		}
		Vector actors = ActorSprite.getActors();
		for (int i = 0; i < actors.size(); ++i) {
			((BattleState) actors.elementAt(i)).update(this.stepX, this.stepY);
		}
		ActorSprite hero = this.hero();
		if (hero != null && !hero.isMoving() && this.inputEnabled && !isRunning(StoryGame.currentScript)) {
			this.control(hero);
		}
		if (this.mode == 1) {
			this.scroll();
		}
	}

	private void control(ActorSprite hero) {
		if (this.stepped) {
			this.stepped = false;
			for (int i = 0; i < this.triggers.size(); ++i) {
				int[] trigger = (int[]) this.triggers.elementAt(i);
				if (trigger[0] == hero.getX() && trigger[1] == hero.getY()) {
					this.runEvent(trigger[2]);
					return;
				}
			}
		}
		int direction = 0;
		if (KGame.Input.isPressed(8200)) {
			direction = 6;
		} else if (KGame.Input.isPressed(16896)) {
			direction = 4;
		} else if (KGame.Input.isPressed(32800)) {
			direction = 5;
		} else if (KGame.Input.isPressed(65664)) {
			direction = 7;
		}
		if (direction != 0) {
			hero.setDirection(direction);
			int x = hero.getX() + STEP_X[direction - 4];
			int y = hero.getY() + STEP_Y[direction - 4];
			if (this.isFree(x, y)) {
				hero.followTarget(hero.getX(), hero.getY());
				hero.moveTo(x, y);
				this.stepped = true;
			}
		} else if (KGame.Input.isPressed(131136)) {
			int facing = hero.getDirection() - 4;
			int person = this.personAt(hero.getX() + STEP_X[facing], hero.getY() + STEP_Y[facing]);
			if (person >= 0) {
				this.runEvent(((Integer) this.personEvents.elementAt(person)).intValue());
			}
		} else if (KGame.Input.isPressed(262144)) {
			KGame.Input.setState(3);
		}
	}

	private int personAt(int x, int y) {
		for (int i = 0; i < this.persons.size(); ++i) {
			BattleState person = (BattleState) this.persons.elementAt(i);
			if (person.getX() == x && person.getY() == y) {
				return i;
			}
		}
		return -1;
	}

	private boolean isFree(int x, int y) {
		if (y < 0 || y >= this.grid.length || x < 0 || x >= this.grid[y].length() || this.personAt(x, y) >= 0) {
			return false;
		}
		int kind = this.tileKinds.indexOf(this.grid[y].charAt(x));
		return kind >= 0 && !this.tileBlocked[kind];
	}

	/**
	 * Moves the view so the hero's centre stays inside the scroll bounds, without leaving the map.
	 */
	private void scroll() {
		ActorSprite hero = this.hero();
		if (hero == null || this.grid == null) {
			return;
		}
		int x = hero.getPixelX() + BattleState.TILE / 2 - this.cameraX;
		if (x < this.left) {
			this.cameraX -= this.left - x;
		} else if (x > this.right) {
			this.cameraX += x - this.right;
		}
		int y = hero.getPixelY() + BattleState.TILE / 2 - this.cameraY;
		if (y < this.top) {
			this.cameraY -= this.top - y;
		} else if (y > this.bottom) {
			this.cameraY += y - this.bottom;
		}
		this.cameraX = Math.max(0, Math.min(this.cameraX, this.grid[0].length() * BattleState.TILE - this.viewWidth));
		this.cameraY = Math.max(0, Math.min(this.cameraY, this.grid.length * BattleState.TILE - this.viewHeight));
	}

	public final void paint(KGame.Canvas canvas) {
		canvas.setClip(this.viewX, this.viewY, this.viewWidth, this.viewHeight);
		canvas.setColor(KGame.Canvas.FILL_COLOR);
		canvas.fillRect(this.viewX, this.viewY, this.viewWidth, this.viewHeight);
		if (this.grid != null) {
			int tile = BattleState.TILE;
			int lastRow = Math.min(this.grid.length - 1, (this.cameraY + this.viewHeight - 1) / tile);
			for (int row = this.cameraY / tile; row <= lastRow; ++row) {
				int lastColumn = Math.min(this.grid[row].length() - 1, (this.cameraX + this.viewWidth - 1) / tile);
				for (int column = this.cameraX / tile; column <= lastColumn; ++column) {
					int kind = this.tileKinds.indexOf(this.grid[row].charAt(column));
					if (kind >= 0) {
						canvas.setColor(this.tileColors[kind]);
						canvas.fillRect(this.viewX + column * tile - this.cameraX, this.viewY + row * tile - this.cameraY, tile, tile);
					}
				}
			}
			for (int i = 0; i < this.persons.size(); ++i) {
				this.draw(canvas, (BattleState) this.persons.elementAt(i));
			}
			Vector actors = ActorSprite.getActors();
			for (int i = actors.size() - 1; i >= 0; --i) {
				this.draw(canvas, (BattleState) actors.elementAt(i));
			}
		}
		canvas.resetClip();
	}

	private void draw(KGame.Canvas canvas, BattleState sprite) {
		sprite.drawAt(canvas, this.viewX + sprite.getPixelX() - this.cameraX, this.viewY + sprite.getPixelY() - this.cameraY);
	}

	/**
	 * Opens the game menu on a phone call, unless a script or an effect holds the map.
	 */
	public final void pause() {
		if (this.grid != null && this.inputEnabled && !isRunning(StoryGame.currentScript)) {
			KGame.Input.setState(3);
		}
	}

	public final void clear() {
		this.name = null;
		this.grid = null;
		this.persons.removeAllElements();
		this.personEvents.removeAllElements();
		this.triggers.removeAllElements();
		this.stepped = false;
	}

	public final void setScale(int stepX, int stepY) {
		this.stepX = stepX;
		this.stepY = stepY;
	}

	public final void loadData(String name) {
		String all = KGame.GameData.loadText("/map/" + name + ".map");
		if (all == null) {
			return;
		}
		Vector rows = new Vector();
		Vector kinds = new Vector();
		StringBuffer keys = new StringBuffer();
		int start = 0;
		while (start < all.length()) {
			int end = all.indexOf('\n', start);
			if (end < 0) {
				end = all.length();
			}
			String[] words = words(all.substring(start, end));
			start = end + 1;
			if (words.length == 0) {
				continue;
			}
			String key = words[0];
			if (key.equals("chapter")) {
				chapter = Integer.parseInt(words[1]);
			} else if (key.equals("start")) {
				this.startX = Integer.parseInt(words[1]);
				this.startY = Integer.parseInt(words[2]);
				this.startDirection = Integer.parseInt(words[3]);
			} else if (key.equals("tile")) {
				keys.append(words[1].charAt(0));
				kinds.addElement(new int[] {Integer.parseInt(words[2]), Integer.parseInt(words[3], 16)});
			} else if (key.equals("row")) {
				rows.addElement(words[1]);
			} else if (key.equals("person")) {
				ActorSprite person = new ActorSprite();
				person.setPersonName(words[1]);
				person.loadImages("/person.db", null);
				person.setPosition(Integer.parseInt(words[2]), Integer.parseInt(words[3]));
				person.setDirection(Integer.parseInt(words[4]));
				this.persons.addElement(person);
				this.personEvents.addElement(new Integer(Integer.parseInt(words[5])));
			} else if (key.equals("trigger")) {
				this.triggers.addElement(new int[] {Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3])});
			}
		}
		this.grid = new String[rows.size()];
		rows.copyInto(this.grid);
		this.tileKinds = keys.toString();
		this.tileColors = new int[kinds.size()];
		this.tileBlocked = new boolean[kinds.size()];
		for (int i = 0; i < kinds.size(); ++i) {
			int[] kind = (int[]) kinds.elementAt(i);
			this.tileBlocked[i] = kind[0] == 1;
			this.tileColors[i] = kind[1];
		}
		this.name = name;
	}

	private static String[] words(String line) {
		Vector words = new Vector();
		int i = 0;
		while (i < line.length()) {
			while (i < line.length() && line.charAt(i) <= ' ') {
				++i;
			}
			int begin = i;
			while (i < line.length() && line.charAt(i) > ' ') {
				++i;
			}
			if (i > begin) {
				words.addElement(line.substring(begin, i));
			}
		}
		if (words.size() > 0 && ((String) words.elementAt(0)).startsWith("#")) {
			return new String[0];
		}
		String[] result = new String[words.size()];
		words.copyInto(result);
		return result;
	}

	/**
	 * Puts the party on the start of the map loadData read. A name other than the loaded map's is
	 * a save key: the map, the party and its place saved by syncMap come back.
	 */
	public final void loadMap(String name) {
		KGame.RecordStore store = new KGame.RecordStore();
		if (name != null && !name.equals(this.name) && store.open("map" + name, 1)) {
			try {
				StoryGame.loadScene(store.readString());
				int x = store.readInt();
				int y = store.readInt();
				int direction = store.readInt();
				ActorSprite.getActors().removeAllElements();
				int count = store.readInt();
				for (int i = 0; i < count; ++i) {
					ActorSprite actor = new ActorSprite();
					actor.setPersonName(store.readString());
					actor.loadImages("/person.db", null);
					ActorSprite.linkActor(actor);
				}
				store.close();
				this.place(x, y, direction);
				this.activate();
			} catch (IOException e) {
				KGame.Log.print("map load failed: " + name);
			}
			return;
		}
		this.place(this.startX, this.startY, this.startDirection);
	}

	private void place(int x, int y, int direction) {
		Vector actors = ActorSprite.getActors();
		for (int i = 0; i < actors.size(); ++i) {
			BattleState actor = (BattleState) actors.elementAt(i);
			actor.setPosition(x, y);
			actor.setDirection(direction);
		}
		this.stepped = false;
	}

	public final void setViewport(int x, int y, int width, int height) {
		this.viewX = x;
		this.viewY = y;
		this.viewWidth = width;
		this.viewHeight = height;
	}

	/**
	 * Mode 1: the view follows the hero.
	 */
	public final void setMode(int mode) {
		this.mode = mode;
	}

	public final void setScrollBounds(int top, int bottom, int left, int right) {
		this.top = top;
		this.bottom = bottom;
		this.left = left;
		this.right = right;
	}

	public final void activate() {
		this.cameraX = 0;
		this.cameraY = 0;
		this.scroll();
		this.inputEnabled = true;
	}

	/**
	 * Runs the script of event id (/event.db) as the current script.
	 */
	public final void runEvent(int id) {
		String path = app.bank.Database.lookup("/event.db", String.valueOf(id), 1);
		if (path != null) {
			StoryGame.currentScript = StoryGame.loadScript(path, this.game);
			StoryGame.currentScript.start("main", false);
		}
	}

	/**
	 * Saves the map name, the hero's place and direction and the names of the party's actors.
	 */
	public final void syncMap(String key) {
		KGame.RecordStore store = new KGame.RecordStore();
		if (store.open("map" + key, 6)) {
			try {
				Vector actors = ActorSprite.getActors();
				ActorSprite hero = this.hero();
				store.writeString(this.name);
				store.write(hero.getX());
				store.write(hero.getY());
				store.write(hero.getDirection());
				store.write(actors.size());
				for (int i = 0; i < actors.size(); ++i) {
					store.writeString(((ActorSprite) actors.elementAt(i)).getPersonName());
				}
				store.close();
			} catch (IOException e) {
				KGame.Log.print("map save failed: " + key);
			}
		}
	}

	/**
	 * Saves the story flags, the mission text and canFly.
	 */
	public final void syncEvents(String key) {
		KGame.RecordStore store = new KGame.RecordStore();
		if (store.open("event" + key, 6)) {
			try {
				core.EventManager.write(store);
				store.writeString(StoryGame.missionText == null ? "" : StoryGame.missionText);
				store.write(canFly);
				store.close();
			} catch (IOException e) {
				KGame.Log.print("event save failed: " + key);
			}
		}
	}

	public final void loadEvents(String key) {
		KGame.RecordStore store = new KGame.RecordStore();
		if (store.open("event" + key, 1)) {
			try {
				core.EventManager.read(store);
				StoryGame.missionText = store.readString();
				canFly = store.readBoolean();
				store.close();
			} catch (IOException e) {
				KGame.Log.print("event load failed: " + key);
			}
		}
	}

	/**
	 * The map takes no script commands of its own.
	 */
	public final void onCommand(scripting.Script script, String command) {
	}
}
