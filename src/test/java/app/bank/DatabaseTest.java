/*
 * Looks up rows of a test table by key string and returns one column or a run of columns. An
 * absent key, an out-of-range column, the key "# id" or a missing file each give null.
 */
package app.bank;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class DatabaseTest {

    @Test
    public void looksUpARowByItsKeyAndAColumnByIndex() {
        assertEquals("铁剑", Database.lookup("/test.db", "8", 1));
        assertEquals("30", Database.lookup("/test.db", "7", 2));
        assertArrayEquals(new String[] {"木剑", "30"}, Database.getFields("/test.db", "7", 1, 2));
    }

    @Test
    public void aMissingKeyColumnOrFileGivesNull() {
        assertNull(Database.lookup("/test.db", "9", 1));
        assertNull(Database.lookup("/test.db", "7", 5));
        assertNull(Database.getFields("/test.db", "# id", 0, 1));
        assertNull(Database.lookup("/none.db", "7", 1));
    }
}
