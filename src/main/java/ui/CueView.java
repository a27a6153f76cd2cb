/*
 * Counts frames up to the shared showTime, then paints nothing. No shown method resets shown, so
 * each CueView displays once.
 */
package ui;

/**
 * A short notice shown for showTime frames: a text (type 0) in a box, or an animated sprite (type
 * 1) centred on the box.
 */
public final class CueView {
	/**
	 * This is static, so changing it changes the duration for every CueView at once.
	 */
	public static int showTime;
	public int type;
	public KGame.Sprite sprite;
	private final int x;
	private final int y;
	private final int width;
	private final int height;
	private String text;
	private int shown;

	public CueView(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public final void setScript(scripting.Script script) {
	}

	public final void setText(String text) {
		this.text = text;
	}

	public final void update() {
		// Counting stops at showTime, so the sprite freezes on its last frame while paint already
		// skips it.
		if (this.shown < showTime) {
			++this.shown;
			if (this.type == 1 && this.sprite != null) {
				this.sprite.nextFrame();
			}
		}
	}

	public final void paint(KGame.Canvas canvas) {
		if (this.shown >= showTime) {
			return;
		}
		if (this.type == 0) {
			canvas.setColor(0x20305A);
			canvas.fillRect(this.x, this.y, this.width, this.height);
			canvas.setColor(0xC0C0FF);
			canvas.fillRect(this.x, this.y, this.width, 1);
			canvas.fillRect(this.x, this.y + this.height - 1, this.width, 1);
			canvas.setColor(0xFFFFFF);
			// Anchor 17 is HCENTER|TOP, and y centres one font line in the box: for a height of 20
			// and a font height of 12, y + 4.
			canvas.drawString(this.text, this.x + this.width / 2, this.y + (this.height - javax.microedition.lcdui.Font.getFont(0, 0, 8).getHeight()) / 2, 17);
		} else if (this.sprite != null) {
			// The x offset centres the sprite horizontally, and y is the box centre plus half the
			// sprite height.
			this.sprite.draw(canvas, this.x + (this.width - this.sprite.getWidth()) / 2, this.y + (this.height + this.sprite.getHeight()) / 2);
		}
	}
}
