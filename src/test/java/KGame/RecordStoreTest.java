/*
 * Writes an int, a string of non-ASCII text and a boolean to a record store, then reopens the
 * store and reads them back in the same order. It then deletes the store and checks that it no
 * longer opens.
 */
package KGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class RecordStoreTest {
    @BeforeClass
    public static void setUp() throws Exception {
        testsupport.Phone.setUp();
    }

    @Test
    public void writeReadBackAndDelete() throws Exception {
        RecordStore store = new RecordStore();
        assertTrue(store.open("actorRmsTest", 6));
        store.write(42);
        store.writeString("侠客");
        store.write(true);
        store.close();

        store = new RecordStore();
        assertTrue(store.open("actorRmsTest", 1));
        assertEquals(42, store.readInt());
        assertEquals("侠客", store.readString());
        assertTrue(store.readBoolean());
        store.close();

        RecordStore.delete("actorRmsTest");
        // After delete, open reports failure and does not create the store again.
        assertFalse(new RecordStore().open("actorRmsTest", 1));
    }
}
