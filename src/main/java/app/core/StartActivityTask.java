/*
 * Runnable that keeps an activity, an intent and an options bundle, and starts the intent from
 * that activity whenever the task is run.
 */
package app.core;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

final class StartActivityTask implements Runnable
{
    final FragmentActivity activity;
    final Intent intent;
    final Bundle bundle;

    StartActivityTask(FragmentActivity activity, Intent intent, Bundle bundle) {
        this.activity = activity;
        this.intent = intent;
        this.bundle = bundle;
    }

    /**
     * TargetApi only silences lint for this method; it adds no runtime check of the platform
     * version.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void run() {
        activity.startActivity(intent, bundle);
    }
}
