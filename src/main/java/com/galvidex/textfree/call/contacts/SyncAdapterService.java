/*
 * Hands the system the binder of one contacts sync adapter, which is shared by every instance of
 * this service in the process.
 */
package com.galvidex.textfree.call.contacts;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.core.ContactSyncAdapter;

/**
 * Service that binds the contacts sync adapter, created once per process.
 */
public class SyncAdapterService extends Service {
    private static final Object syncLock = new Object();
    private static ContactSyncAdapter syncAdapter = null;

    @Override
    public void onCreate() {
        // The lock ensures concurrent creations build only one adapter. onBind relies on onCreate
        // having run first.
        synchronized (syncLock) {
            if (syncAdapter == null) {
                syncAdapter = new ContactSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
