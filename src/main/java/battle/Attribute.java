package battle;

/**
 * One prop in a party member's bag: its /allProp.db id and name; both setters store values
 * unchecked.
 */
public final class Attribute {
    private int id;
    private String text;

    public final void setId(int id) {
        this.id = id;
    }

    public final int getId() {
        return this.id;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final String getText() {
        return this.text;
    }
}
