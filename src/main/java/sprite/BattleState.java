package sprite;

import KGame.Canvas;

/**
 * A walking map sprite: tile position, walk direction (4 down, 5 left, 6 up, 7 right), anchor and
 * the next sprite of the follow chain. moveTo starts a step to a neighbouring tile; update glides
 * it there. The anchor is the offset from a tile's top-left corner to the frame's bottom-left.
 */
public class BattleState {
	public static final int TILE = 16;
	protected BattleState follower;
	private int x;
	private int y;
	private int fromX;
	private int fromY;
	private int progress = TILE;
	private int anchorX;
	private int anchorY;
	private int direction = 4;
	private boolean loaded;
	private KGame.Sprite sprite;

	public void followTarget(int targetX, int targetY) {
	}

	public final int getX() {
		return this.x;
	}

	public final int getY() {
		return this.y;
	}

	public final int getPixelX() {
		return this.fromX * TILE + (this.x - this.fromX) * this.progress;
	}

	public final int getPixelY() {
		return this.fromY * TILE + (this.y - this.fromY) * this.progress;
	}

	public final int getAnchorX() {
		return this.anchorX;
	}

	public final int getAnchorY() {
		return this.anchorY;
	}

	public final int getDirection() {
		return this.direction;
	}

	public final void setDirection(int direction) {
		this.direction = direction;
		if (this.sprite != null) {
			this.sprite.setAnimation(direction - 4);
		}
	}

	public final void resetFrame() {
		if (this.sprite != null) {
			this.sprite.setFrame(0);
		}
	}

	public final void moveTo(int x, int y) {
		this.fromX = this.x;
		this.fromY = this.y;
		this.x = x;
		this.y = y;
		if (x != this.fromX || y != this.fromY) {
			this.progress = 0;
			if (this.sprite != null) {
				this.sprite.nextFrame();
			}
		}
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
		this.fromX = x;
		this.fromY = y;
		this.progress = TILE;
		this.resetFrame();
	}

	public final boolean isMoving() {
		return this.progress < TILE;
	}

	/**
	 * One frame of a step: stepX pixels along a row, stepY along a column.
	 */
	public final void update(int stepX, int stepY) {
		if (this.progress < TILE) {
			this.progress += this.x != this.fromX ? stepX : stepY;
			if (this.progress >= TILE) {
				this.progress = TILE;
				this.resetFrame();
			}
		}
	}

	public final void setAnchor(int anchorX, int anchorY) {
		this.anchorX = anchorX;
		this.anchorY = anchorY;
	}

	public final void loadSprite(String spritePath, String pngPath, byte[] spriteData, byte[] pngData) {
		if (spriteData != null && pngData != null) {
			KGame.Image image = new KGame.Image(javax.microedition.lcdui.Image.createImage(pngData, 0, pngData.length));
			this.sprite = new KGame.Sprite(spriteData, image);
			this.sprite.setAnimation(this.direction - 4);
			this.setAnchor((TILE - this.sprite.getWidth()) / 2, TILE);
		}
	}

	public final void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public void drawAt(Canvas canvas, int x, int y) {
		if (this.loaded && this.sprite != null) {
			this.sprite.draw(canvas, x + this.anchorX, y + this.anchorY);
		}
	}
}
