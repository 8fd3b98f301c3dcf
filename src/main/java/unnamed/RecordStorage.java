/*
 * Wraps one RMS record store, opened by name and created if missing. Each operation swallows
 * RecordStoreException. A failed read returns null, a failed write changes nothing, and a failed
 * append returns 0, which RMS never uses as a record id. If the open itself failed, store stays
 * null and later calls throw a NullPointerException that is not caught.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public final class RecordStorage {
    private RecordStore store;
    private String storeName;

    public RecordStorage(String name) {
        try {
            this.storeName = name;
            this.store = RecordStore.openRecordStore(this.storeName, true);
        } catch (RecordStoreFullException e) {
        } catch (RecordStoreException e) {
        }

    }

    public final byte[] readRecord(int recordId) {
        byte[] data = null;

        try {
            data = this.store.getRecord(recordId);
        } catch (RecordStoreFullException e) {
        } catch (RecordStoreException e) {
        }

        return data;
    }

    public final void writeRecord(int recordId, byte[] data, int offset, int length) {
        try {
            this.store.setRecord(recordId, data, offset, length);
        } catch (RecordStoreFullException e) {
        } catch (RecordStoreException e) {
        }

    }

    public final int appendRecord(byte[] data, int offset, int length) {
        int recordId = 0;

        try {
            recordId = this.store.addRecord(data, offset, length);
        } catch (RecordStoreFullException e) {
        } catch (RecordStoreException e) {
        }

        return recordId;
    }
}
