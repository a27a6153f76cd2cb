package app.game;

/**
 * Scene "map": the walking map, its events and the saved map state.
 */
public final class MapScene implements scripting.ScriptListener {
	public static boolean canFly;
	private final StoryGame game;
	public int fadeMode;
	public int state;
	public boolean inputEnabled;

	public MapScene(StoryGame game) {
		this.game = game;
	}

	/**
	 * Story chapter 0..7; picks the item shop's stock.
	 */
	public static int chapter() {
		// TODO(map)
		return 0;
	}

	public final void update() {
		// TODO(map)
	}

	public final void paint(KGame.Canvas canvas) {
		// TODO(map)
	}

	public final void pause() {
		// TODO(map)
	}

	public final void clear() {
		// TODO(map)
	}

	public final void setScale(int scaleX, int scaleY) {
		// TODO(map)
	}

	public final void loadData(String name) {
		// TODO(map)
	}

	public final void loadMap(String name) {
		// TODO(map)
	}

	public final void setViewport(int x, int y, int width, int height) {
		// TODO(map)
	}

	public final void setMode(int mode) {
		// TODO(map)
	}

	public final void setScrollBounds(int top, int bottom, int left, int right) {
		// TODO(map)
	}

	public final void activate() {
		// TODO(map)
	}

	public final void runEvent(int id) {
		// TODO(map)
	}

	public final void syncMap(String key) {
		// TODO(map)
	}

	public final void syncEvents(String key) {
		// TODO(map)
	}

	public final void loadMapState(String key) {
		// TODO(map)
	}

	public final void onCommand(scripting.Script script, String command) {
		// TODO(map)
	}
}
