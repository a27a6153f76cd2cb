package sprite;

import KGame.Canvas;

/**
 * A walking map sprite: position, walk direction (4 down, 5 left, 6 up, 7 right), anchor and the
 * next sprite of the follow chain.
 */
public class BattleState {
	protected BattleState follower;
	private int x;
	private int y;
	private int anchorX;
	private int anchorY;
	private int direction;
	private boolean loaded;

	public void followTarget(int targetX, int targetY) {
	}

	public final int getX() {
		return this.x;
	}

	public final int getY() {
		return this.y;
	}

	public final int getAnchorX() {
		return this.anchorX;
	}

	public final int getAnchorY() {
		return this.anchorY;
	}

	public final void setDirection(int direction) {
		this.direction = direction;
	}

	public final void resetFrame() {
		// TODO(map)
	}

	public final void moveTo(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final void setAnchor(int anchorX, int anchorY) {
		this.anchorX = anchorX;
		this.anchorY = anchorY;
	}

	public final void loadSprite(String spritePath, String pngPath, byte[] spriteData, byte[] pngData) {
		// TODO(map)
	}

	public final void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public void drawAt(Canvas canvas, int x, int y) {
		// TODO(map)
	}
}
