package KGame;

/**
 * Writes one line of text to standard output.
 */
public final class Log {
    public static void print(String text) {
        System.out.println(text);
    }
}
