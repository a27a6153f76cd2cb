package core;

/**
 * Shows one logo at a time, centred on (x, y), until its time runs out or a key is pressed; then
 * the logo is dropped and the listener gets onScreenEvent(1, 0, 0, 0). An image stays the given
 * number of frames, an animated sprite 40 frames. Runs while state is 1.
 */
public final class LogoScreen {
	private static final int SPRITE_FRAMES = 40;
	private int state;
	private KGame.ScreenListener listener;
	private KGame.Image image;
	private KGame.Sprite sprite;
	private int x;
	private int y;
	private int timeLeft;
	private boolean showing;

	public LogoScreen() {
	}

	public final void setState(int state) {
		this.state = state;
	}

	public final void setListener(KGame.ScreenListener listener) {
		this.listener = listener;
	}

	public final void addSprite(String sprite, String png, String unused1, String unused2, int x, int y, int unused3) {
		this.sprite = new KGame.Sprite(sprite, png);
		this.image = null;
		this.x = x;
		this.y = y;
		this.timeLeft = SPRITE_FRAMES;
		this.showing = true;
	}

	public final void addImage(String png, String unused, int frames, int x, int y) {
		this.image = KGame.Resources.loadImage(png);
		this.sprite = null;
		this.x = x;
		this.y = y;
		this.timeLeft = frames;
		this.showing = true;
	}

	public final void update() {
		if (this.state != 1 || !this.showing) {
			return;
		}
		if (this.sprite != null) {
			this.sprite.nextFrame();
		}
		--this.timeLeft;
		if (this.timeLeft <= 0 || KGame.Input.isPressed(-1)) {
			this.showing = false;
			this.image = null;
			this.sprite = null;
			this.listener.onScreenEvent(1, 0, 0, 0);
		}
	}

	public final void paint(KGame.Canvas canvas) {
		if (this.image != null) {
			canvas.drawImage(this.image, this.x, this.y, 3);
		}
		if (this.sprite != null) {
			this.sprite.draw(canvas, this.x - this.sprite.getWidth() / 2, this.y + this.sprite.getHeight() / 2);
		}
	}
}
