package ui;

public final class Sound {
	public static void play(int id) {
		// TODO(sound)
	}

	public static void stop(int id) {
		// TODO(sound)
	}
}
