package app.game;

public final class SpriteData {
	/**
	 * The sprite of a .sprite file and its .png, or null when either cannot be loaded.
	 */
	public static KGame.Sprite load(String spritePath, String pngPath) {
		try {
			return new KGame.Sprite(spritePath, pngPath);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
