/*
 * One save on the phone: a MIDP RecordStore of that name, opened for each call. Records are
 * numbered from 1. A failing store is logged and reads as empty.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final class SaveSlot {
    private final String name;

    SaveSlot(String name) {
        this.name = name;
    }

    int getSaveCount() {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            int count = store.getNumRecords();
            store.closeRecordStore();
            return count;
        } catch (RecordStoreException e) {
            Log.print("SaveSlot " + name + ": " + e);
            return 0;
        }
    }

    /**
     * Adds a record.
     */
    void writeSlot(byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            store.addRecord(data, 0, data.length);
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            Log.print("SaveSlot " + name + ": " + e);
        }
    }

    /**
     * Overwrites record id.
     */
    void writeSlot(int id, byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            store.setRecord(id, data, 0, data.length);
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            Log.print("SaveSlot " + name + ": " + e);
        }
    }

    byte[] readSlot(int id) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            byte[] data = store.getRecord(id);
            store.closeRecordStore();
            return data;
        } catch (RecordStoreException e) {
            Log.print("SaveSlot " + name + ": " + e);
            return new byte[0];
        }
    }
}
