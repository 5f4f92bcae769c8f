/*
 * Base splash activity that moves on by running a NextIntentTask on a new thread, either after a
 * network-error dialog is dismissed or when a subclass calls proceedToNext. The nextPending flag
 * lets only one task run at a time.
 */
package com.galvidex.common.activities.base;

import android.content.Intent;
import android.os.Message;

import app.core.AppLogger;
import app.core.NextIntentTask;

public abstract class Splash extends ListenerActivity {
    private boolean nextPending;

    @Override
    public void onNetworkErrorAcknowledged(final Message requestMessage) {
        proceedToNext();
    }

    protected void proceedToNext() {
        if (nextPending) {
            AppLogger.getInstance().info("next() has been called before, but not completed. Skipping this one.");
        } else {
            AppLogger.getInstance().info("next() has been called. Get next intent async.");
            nextPending = true;
            new Thread(new NextIntentTask(this)).start();
        }
    }

    public abstract Intent getNextIntent();

    /**
     * Resets the flag from outside the instance. It stays true until it is set to false here, and
     * any proceedToNext call in the meantime is skipped with a log line.
     */
    public static boolean setNextPending(final Splash splash, final boolean nextPending) {
        splash.nextPending = nextPending;
        return nextPending;
    }

}
