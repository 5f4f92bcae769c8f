/*
 * Prepares a shared-element transition from the dialpad's call button. When run with a non-null
 * button, it names the button, flags the intent with key_had_activity_transition and replaces the
 * contents of the supplied options bundle with scene-transition options. The caller holds the same
 * Bundle reference, so it sees the new options once run returns.
 */
package app.core;

import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.galvidex.textfree.call.fragments.DialpadFragment;

public class ActivityTransitionRunnable implements Runnable {
    final DialpadFragment fragment;
    final Intent intent;
    final Bundle options;

    public ActivityTransitionRunnable(DialpadFragment fragment, Intent intent, Bundle options) {
        this.fragment = fragment;
        this.intent = intent;
        this.options = options;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void run() {
        View view = fragment.callButton;
        // With no call button, neither the intent nor the bundle is changed.
        if (view != null) {
            view.setTransitionName("call_button");
            String transitionName = view.getTransitionName();
            intent.putExtra("key_had_activity_transition", true);
            DebugChecksBase.checkArgument(BuildConfig.DEBUG && !TextUtils.isEmpty(transitionName), "The shared element must have a shared unique transition name defined in xml");

            ActivityOptions activityOptions = ActivityOptions.makeSceneTransitionAnimation(fragment.getActivity(), view, view.getTransitionName());
            // Clearing first means only the scene-transition options remain, whatever the caller
            // put in the bundle before.
            options.clear();
            options.putAll(activityOptions.toBundle());
        }
    }
}
