/*
 * Runnable that starts the stored intent from the dialpad fragment's activity, passing the stored
 * Bundle as start options. The Bundle is kept by reference, so changes made to it before run still
 * apply. The fragment must be attached when it runs.
 */
package app.core;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.galvidex.textfree.call.fragments.DialpadFragment;

public class StartActivityCompatRunnable implements Runnable {
    final DialpadFragment fragment;
    final Intent intent;
    final Bundle bundle;

    public StartActivityCompatRunnable(DialpadFragment fragment, Intent intent, Bundle bundle) {
        this.fragment = fragment;
        this.intent = intent;
        this.bundle = bundle;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void run() {
        fragment.getActivity().startActivity(intent, bundle);
    }
}
