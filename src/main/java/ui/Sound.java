/*
 * Plays one MIDI resource at a time from /sound/<id>.mid. play first closes whatever is playing,
 * and stop closes the player only when given the id now playing.
 */
package ui;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class Sound {
	private static Player player;
	private static int playingId;

	public static void play(int id) {
		stop(playingId);
		try {
			player = Manager.createPlayer(Sound.class.getResourceAsStream("/sound/" + id + ".mid"), "audio/midi");
			playingId = id;
			player.start();
		} catch (Exception e) {
			player = null;
		}
	}

	public static void stop(int id) {
		if (player != null && id == playingId) {
			try {
				player.close();
			} catch (Exception e) {
			}
			player = null;
		}
	}
}
