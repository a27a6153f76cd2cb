/*
 * Saves and loads one binary record in an MIDP record store through Data streams. open with mode 1
 * reads record 1 into an input stream for the read methods. Any other mode creates the store if
 * needed and collects writes in memory. close then writes that buffer as record 1, replacing or
 * adding it, and closes the store. Values must be read back in the same order and types they were
 * written.
 */
package KGame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStoreException;

public final class RecordStore {
    private javax.microedition.rms.RecordStore store;
    private DataInputStream in;
    private ByteArrayOutputStream buffer;
    private DataOutputStream out;

    public RecordStore() {
    }

    public boolean open(String name, int mode) {
        try {
            // Mode 1 opens without creating, so a missing store makes open return false; the data
            // is read from record 1, which is the ID the first added record gets.
            if (mode == 1) {
                this.store = javax.microedition.rms.RecordStore.openRecordStore(name, false);
                this.in = new DataInputStream(new ByteArrayInputStream(this.store.getRecord(1)));
            } else {
                this.store = javax.microedition.rms.RecordStore.openRecordStore(name, true);
                this.buffer = new ByteArrayOutputStream();
                this.out = new DataOutputStream(this.buffer);
            }
            return true;
        } catch (RecordStoreException e) {
            // Failure clears every field, so a later close writes nothing.
            closeStore();
            return false;
        }
    }

    /**
     * The read methods need open with mode 1, and the write methods need open with any other mode;
     * otherwise the stream is null.
     */
    public int readInt() throws IOException {
        return this.in.readInt();
    }

    public String readString() throws IOException {
        return this.in.readUTF();
    }

    public boolean readBoolean() throws IOException {
        return this.in.readBoolean();
    }

    public void write(int value) throws IOException {
        this.out.writeInt(value);
    }

    public void write(boolean value) throws IOException {
        this.out.writeBoolean(value);
    }

    public void writeString(String value) throws IOException {
        this.out.writeUTF(value);
    }

    public void close() throws IOException {
        try {
            if (this.out != null) {
                this.out.flush();
                byte[] data = this.buffer.toByteArray();
                // A store that already has records gets record 1 overwritten; an empty one gets
                // the data added as its first record.
                if (this.store.getNumRecords() > 0) {
                    this.store.setRecord(1, data, 0, data.length);
                } else {
                    this.store.addRecord(data, 0, data.length);
                }
            }
        } catch (RecordStoreException e) {
            // RecordStoreException is rethrown as IOException, so callers of close deal with one
            // exception type.
            throw new IOException(e.getMessage());
        } finally {
            // The store is closed and all streams are cleared even when saving failed.
            closeStore();
        }
    }

    private void closeStore() {
        if (this.store != null) {
            try {
                this.store.closeRecordStore();
            } catch (RecordStoreException e) {
            }
        }
        this.store = null;
        this.in = null;
        this.buffer = null;
        this.out = null;
    }

    public static void delete(String name) {
        try {
            javax.microedition.rms.RecordStore.deleteRecordStore(name);
        } catch (RecordStoreException e) {
        }
    }
}
