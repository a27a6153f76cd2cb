/*
 * Mutable holder pairing a text label with an integer value and a count that starts at 1.
 */
package app.game;

public final class Choice {
    public String label;
    public int value;
    public int count = 1;
}
