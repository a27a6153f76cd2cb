package app.bank;

import KGame.Record;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads the game's .db tables: plain UTF-8 text, one row per line, fields separated by a TAB,
 * column 0 the row key. Empty lines and lines starting with # are skipped. Each file is read
 * once and kept.
 */
public final class Database {

    private static final Hashtable tables = new Hashtable();

    /**
     * The value of the column, trimmed; null when the file, the row or the column is missing.
     */
    public static String lookup(String file, String key, int column) {
        String[] row = row(file, key);
        if (row == null || column < 0 || column >= row.length) {
            return null;
        }
        return row[column].trim();
    }

    /**
     * Columns from to to (both included); index 0 holds column from. Null when the row is
     * missing; a missing column is left null.
     */
    public static String[] getFields(String file, String key, int from, int to) {
        String[] row = row(file, key);
        if (row == null) {
            return null;
        }
        String[] fields = new String[to - from + 1];
        for (int i = from; i <= to; ++i) {
            if (i < row.length) {
                fields[i - from] = row[i].trim();
            }
        }
        return fields;
    }

    private static String[] row(String file, String key) {
        Hashtable rows = (Hashtable) tables.get(file);
        if (rows == null) {
            rows = load(file);
            tables.put(file, rows);
        }
        return (String[]) rows.get(key);
    }

    private static Hashtable load(String file) {
        Hashtable rows = new Hashtable();
        Vector lines = Record.readRows(file);
        if (lines != null) {
            for (int i = 0; i < lines.size(); ++i) {
                String[] fields = (String[]) lines.elementAt(i);
                rows.put(fields[0].trim(), fields);
            }
        }
        return rows;
    }
}
