/*
 * Loads a tab-separated text table from a resource as a list of string arrays and looks rows up by
 * their second column. open reads every row up front, find scans the rows in order, and close
 * drops them, so find must not be called after close.
 */
package KGame;

import java.util.Vector;

public final class Record {
    private Vector rows;

    public static Record open(String path) {
        Vector rows = readRows(path);
        if (rows == null) {
            return null;
        }
        Record record = new Record();
        record.rows = rows;
        return record;
    }

    /**
     * The rows of a table resource, each line split at each TAB; empty lines and lines starting
     * with # are skipped. Null when the resource is missing.
     */
    public static Vector readRows(String path) {
        String text = GameData.loadText(path);
        if (text == null) {
            return null;
        }
        Vector rows = new Vector();
        int start = 0;
        // Each pass takes one line, ending at \n or at the end of the text; a trailing \r is
        // removed so CRLF files read the same as LF files.
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end);
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            // A line of only whitespace counts as empty, but kept lines are not trimmed, so their
            // fields keep any surrounding spaces.
            if (line.trim().length() > 0 && !line.startsWith("#")) {
                rows.addElement(split(line));
            }
            start = end + 1;
        }
        return rows;
    }

    /**
     * One line split at each TAB.
     */
    public static String[] split(String line) {
        Vector parts = new Vector();
        int start = 0;
        int tab;
        while ((tab = line.indexOf('\t', start)) >= 0) {
            parts.addElement(line.substring(start, tab));
            start = tab + 1;
        }
        // The text after the last TAB is always the final field, so n TABs give n+1 fields;
        // "a\tb\t" gives a, b and an empty string.
        parts.addElement(line.substring(start));
        String[] row = new String[parts.size()];
        parts.copyInto(row);
        return row;
    }

    public String[] find(String key) {
        for (int i = 0; i < this.rows.size(); i++) {
            String[] row = (String[]) this.rows.elementAt(i);
            // The key is column 1, not column 0; rows with one field are skipped, and the first
            // matching row wins.
            if (row.length > 1 && row[1].equals(key)) {
                return row;
            }
        }
        return null;
    }

    public void close() {
        this.rows = null;
    }
}
