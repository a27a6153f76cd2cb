package KGame;

/**
 * Gives a uniform random integer from lo to hi, both ends included.
 */
public final class Random {
    private static final java.util.Random random = new java.util.Random();

    public static int range(int lo, int hi) {
        return lo + random.nextInt(hi - lo + 1);
    }
}
