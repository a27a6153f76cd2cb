package battle;

/**
 * Holds a level number and its text; both setters store values unchecked.
 */
public final class Attribute {
    private int level;
    private String text;

    public final void setLevel(int level) {
        this.level = level;
    }

    public final int getLevel() {
        return this.level;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final String getText() {
        return this.text;
    }
}
