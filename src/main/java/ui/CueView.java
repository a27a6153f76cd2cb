package ui;

/**
 * A short notice shown for showTime frames: a text (type 0) or a sprite (type 1).
 */
public final class CueView {
	public static int showTime;
	public int type;
	public KGame.Sprite sprite;
	private final int x;
	private final int y;
	private final int width;
	private final int height;
	private scripting.Script script;
	private String text;

	public CueView(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public final void setScript(scripting.Script script) {
		this.script = script;
	}

	public final void setText(String text) {
		this.text = text;
	}

	public final void update() {
		// TODO(map)
	}

	public final void paint(KGame.Canvas canvas) {
		// TODO(map)
	}
}
