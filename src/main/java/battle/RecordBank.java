/*
 * Keeps four groups of records, each holding at most 10, in static vectors that every caller
 * shares. Each record is an Attribute whose id is a numeric key and whose text comes from a lookup
 * in "/allProp.db". addRecord fills the groups in order as far as the party size in
 * StoryGame.heroes allows, while addToSlot aims at one group and falls back to addRecord when that
 * group is full. The other methods pick a group by index 0 to 3 and read, clear or shift it. The
 * constructor must run before any static method, because the vectors start as null.
 */
package battle;

import app.bank.Database;
import app.game.StoryGame;

import java.util.Vector;

/**
 * Manages four record groups (primary/secondary/tertiary/quaternary) of up to ten entries each.
 */
public final class RecordBank {

    public static Vector primary;
    public static Vector secondary;
    public static Vector tertiary;
    public static Vector quaternary;
    public boolean full;

    /**
     * Creating an instance replaces all four shared vectors with empty ones, which discards every
     * record held before.
     */
    public RecordBank() {
        primary = new Vector();
        secondary = new Vector();
        tertiary = new Vector();
        quaternary = new Vector();
    }

    /**
     * Looks up the key's decimal string in "/allProp.db", passing 1 as the third argument, and
     * stores whatever comes back as the record's text.
     */
    private static void loadText(Attribute record, int key) {
        String path = "/allProp.db";
        String value = String.valueOf(key);
        String val = Database.lookup(path, value, 1);
        record.setText(val);
    }

    /**
     * The key is stored as the record's id. If every group the party size allows is full, the
     * record is dropped without notice.
     */
    public final void addRecord(int key) {
        Attribute record = new Attribute();
        record.setId(key);
        RecordBank.loadText(record, key);

        // A full group spills into the next one, which only exists for enough party members.
        if (primary.size() < 10) {
            primary.addElement(record);
        } else if (StoryGame.heroes.size() > 1 && secondary.size() < 10) {
            secondary.addElement(record);
        } else if (StoryGame.heroes.size() > 2 && tertiary.size() < 10) {
            tertiary.addElement(record);
        } else if (StoryGame.heroes.size() > 3 && quaternary.size() < 10) {
            quaternary.addElement(record);
        }
    }

    /**
     * Returns the group's records as a new array in insertion order. An index outside 0 to 3
     * leaves the empty placeholder vector selected, so the result is an empty array.
     */
    public static Attribute[] getRecords(int which) {
        Vector source = new Vector();
        switch (which) {
            case 0:
                source = primary;
                break;
            case 1:
                source = secondary;
                break;
            case 2:
                source = tertiary;
                break;
            case 3:
                source = quaternary;
                break;
        }

        Attribute[] arr = new Attribute[source.size()];
        source.copyInto(arr);
        return arr;
    }

    /**
     * An index outside 0 to 3 tests the empty placeholder vector, so the result is true.
     */
    public static boolean hasSpace(int which) {
        Vector source = new Vector();

        switch (which) {
            case 0:
                source = primary;
                break;
            case 1:
                source = secondary;
                break;
            case 2:
                source = tertiary;
                break;
            case 3:
                source = quaternary;
                break;
        }

        return (source.size() < 10);
    }

    public final void addToSlot(int slot, int id) {
        Vector source = new Vector();
        switch (slot) {
            case 0:
                source = primary;
                break;
            case 1:
                source = secondary;
                break;
            case 2:
                source = tertiary;
                break;
            case 3:
                source = quaternary;
                break;
        }

        if (source.size() < 10) {
            Attribute record = new Attribute();
            record.setId(id);
            RecordBank.loadText(record, id);
            source.addElement(record);
        } else {
            addRecord(id);
        }
    }

    /**
     * An index at or past the group's size makes elementAt throw.
     */
    public static void removeFromSlot(int slot, int index) {
        Vector source = new Vector();
        switch (slot) {
            case 0:
                source = primary;
                break;
            case 1:
                source = secondary;
                break;
            case 2:
                source = tertiary;
                break;
            case 3:
                source = quaternary;
                break;
        }

        Object item = source.elementAt(index);
        source.removeElement(item);
    }

    /**
     * Replaces the group with a new empty vector rather than emptying the old one, so anything
     * still holding the old vector keeps seeing the former records.
     */
    public static void clearSlot(int which) {
        switch (which) {
            case 0:
                primary = new Vector();
                return;
            case 1:
                secondary = new Vector();
                return;
            case 2:
                tertiary = new Vector();
                return;
            case 3:
                quaternary = new Vector();
        }
    }

    /**
     * Each name is the text loaded when its record was added. The order matches getRecords and
     * getIds, so index i in each refers to the same record.
     */
    public static String[] getNames(int slot) {
        Vector source = new Vector();
        switch (slot) {
            case 0:
                source = primary;
                break;
            case 1:
                source = secondary;
                break;
            case 2:
                source = tertiary;
                break;
            case 3:
                source = quaternary;
                break;
        }

        String[] names = new String[source.size()];
        for (int i = 0; i < source.size(); ++i) {
            names[i] = ((Attribute) source.elementAt(i)).getText();
        }
        return names;
    }

    /**
     * Each id is the key given to addRecord or addToSlot.
     */
    public static int[] getIds(int slot) {
        Vector source = new Vector();

        switch (slot) {
            case 0:
                source = primary;
                break;
            case 1:
                source = secondary;
                break;
            case 2:
                source = tertiary;
                break;
            case 3:
                source = quaternary;
                break;
        }

        int[] ids = new int[source.size()];
        for (int i = 0; i < ids.length; ++i) {
            ids[i] = ((Attribute) source.elementAt(i)).getId();
        }
        return ids;
    }

    /**
     * Replaces secondary with a copy of tertiary's current contents. tertiary itself is left as it
     * is, so the same record objects then sit in both groups.
     */
    public static void moveTertiaryToSecondary() {
        Attribute[] moved = new Attribute[tertiary.size()];
        tertiary.copyInto(moved);
        secondary = new Vector();

        for (int i = 0; i < moved.length; ++i) {
            secondary.addElement(moved[i]);
        }
    }

    /**
     * Makes the same shift one level down: tertiary becomes a copy of quaternary, and quaternary
     * keeps its records.
     */
    public static void moveQuaternaryToTertiary() {
        Attribute[] moved = new Attribute[quaternary.size()];
        quaternary.copyInto(moved);

        tertiary = new Vector();
        for (int i = 0; i < moved.length; ++i) {
            tertiary.addElement(moved[i]);
        }
    }
}
