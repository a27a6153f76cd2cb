/*
 * Plays one MIDI resource at a time through the Mobile Media API, loading it on a background
 * thread. play records the path and loop count and, when the volume is above zero, starts a thread
 * whose run() creates, realizes, prefetches and starts the player. stop closes the player and
 * forgets the path, while setVolume(0) stops playback but keeps the path, so a later nonzero
 * volume starts it again.
 */
package app.game;

import java.io.IOException;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Singleton MIDI music player.
 */
public final class MusicPlayer implements Runnable {

	private static MusicPlayer instance;

	private Player player;

	private VolumeControl volumeControl;
	/**
	 * Starts at 0, so play only records the path until setVolume sets a nonzero level.
	 */
	private int volume = 0;

	/**
	 * Non-null while run() loads a player; play waits for it to clear.
	 */
	private Thread thread;

	/**
	 * Resource path of the music currently selected.
	 */
	public String musicPath;

	private int loopCount;

	public MusicPlayer() {
	}

	public static MusicPlayer getInstance() {
		if (instance == null) {
			instance = new MusicPlayer();
		}
		return instance;
	}

	public final void setVolume(int volume) {
		if (volume != 0) {
			final boolean wasMuted = this.volume == 0;
			this.volume = volume;
			if (volumeControl != null) {
				volumeControl.setLevel(volume);
			} else if (wasMuted && musicPath != null) {
				// Start the music selected while the volume was off;
				// play() ignores a path equal to musicPath, so clear it first.
				final String path = musicPath;
				musicPath = null;
				play(path, loopCount);
			}
		} else {
			// stop() also clears musicPath, so it is saved and restored for the next nonzero
			// volume.
			this.volume = 0;
			final String path = musicPath;
			stop();
			musicPath = path;
		}
	}

	public final void play(String path, int loopCount) {
		if (path != null && !path.equals("")) {
			// Asking for the music already selected does nothing, so it is not restarted.
			if (!path.equals(musicPath)) {
				if (player != null) {
					stop();
				}

				// Don't continue until the previous loading thread has finished.
				while (thread != null) {
					try {
						Thread.sleep(100L);
					} catch (Exception e) {
					}
				}
				// A player that thread started during the wait is stopped too.
				stop();

				musicPath = path;
				this.loopCount = loopCount;

				if (volume > 0) {
					thread = new Thread(this);
					thread.start();
				}
			}
		} else {
			stop();
		}
	}

	public final void run() {
		try {
			player = Manager.createPlayer(getClass().getResourceAsStream(
					musicPath), "audio/midi");

			// Realize then prefetch follows the player's state order; each step is skipped when
			// already done.
			if (player.getState() == Player.UNREALIZED) {
				player.realize();
			}

			if (player.getState() == Player.REALIZED) {
				player.prefetch();
			}

			volumeControl = (VolumeControl) ((Controllable) player)
					.getControl("VolumeControl");
			volumeControl.setLevel(volume);

			player.setLoopCount(loopCount);

			player.start();

		} catch (MediaException e) {
		} catch (Exception e) {
		}

		// Cleared after success or a caught exception, so play's wait loop can end.
		thread = null;
	}

	public final void stop() {
		try {
			if (player != null) {

				if (player.getState() == Player.STARTED) {
					player.stop();
				}

				if (player.getState() == Player.PREFETCHED) {
					player.deallocate();
				}

				player.close();
				player = null;
				volumeControl = null;
			}
		} catch (Exception e) {
		}
		// Cleared even when there is no player, so the next play of any path goes ahead.
		musicPath = null;
	}
}
