// Stand-in for the billing library's launch-count trial. It counts launches in a record store of
// its own and never records a purchase, so the trial always applies.
package com.fourthpass.billing.midp;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class TrialOnLaunches {

    /** Launches the trial allows. */
    public static final int ALLOWED_LAUNCHES = 5;

    private static final String STORE = "trial_launches";

    private TrialOnLaunches() {
    }

    /** True once the recorded launches have reached the allowance, or when they cannot be read. */
    public static boolean expirationOnLaunches(MIDlet midlet) {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            int launches = launches(store);
            store.closeRecordStore();
            return launches >= ALLOWED_LAUNCHES;
        } catch (Exception e) {
            return true;
        }
    }

    /** Records this launch. */
    public static void setIsCheckedExpiration() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            byte[] count = { (byte) (Math.min(launches(store), 126) + 1) };
            if (store.getNumRecords() == 0) {
                store.addRecord(count, 0, 1);
            } else {
                store.setRecord(1, count, 0, 1);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static int launches(RecordStore store) throws RecordStoreException {
        return store.getNumRecords() == 0 ? 0 : store.getRecord(1)[0];
    }
}
