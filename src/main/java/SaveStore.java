import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps byte records in the phone's record store, one slot a record: 0 the saved game, 1 the
 * high scores, 2 the language.
 */
public final class SaveStore
{
    private static final String NAME = "savegame";

    public static void write(int slot, byte[] data) throws RecordStoreException
    {
        RecordStore store = RecordStore.openRecordStore(NAME, true);
        try
        {
            while (store.getNumRecords() < slot + 1)
                store.addRecord(null, 0, 0);
            store.setRecord(slot + 1, data, 0, data.length);
        }
        finally
        {
            store.closeRecordStore();
        }
    }

    /**
     * The record of a slot, or null when none was written.
     */
    public static byte[] read(int slot)
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore(NAME, true);
            try
            {
                if (store.getNumRecords() < slot + 1)
                    return null;
                return store.getRecord(slot + 1);
            }
            finally
            {
                store.closeRecordStore();
            }
        }
        catch (RecordStoreException e)
        {
            return null;
        }
    }
}
