/*
 * Opens a MIDP record store and returns null instead of throwing when opening fails or the name is
 * longer than 32 characters.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

public final class RecordStoreUtil {

    public static final RecordStore openRecordStore(String recordStoreName, boolean createIfNecessary) {
        RecordStore store = null;
        if(recordStoreName.length() > 32)
            store = null;
        else
        try{
            store = RecordStore.openRecordStore(recordStoreName, createIfNecessary);

        }
        catch(Exception exception){
            exception.printStackTrace();
            return null;
        }
        return store;
    }

}
