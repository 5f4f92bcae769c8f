/*
 * Sets up the call screen's window for content and activity transitions. It uses a 400 ms fade for
 * both enter and exit, and a 400 ms shared-element enter transition with a callback that animates
 * the first shared element as it starts.
 */
package app.core;

import android.annotation.TargetApi;
import android.os.Build;
import android.transition.Fade;
import android.transition.Transition;
import android.view.Window;

import com.galvidex.textfree.call.activities.CallScreen;

public class CallScreenTransitions implements Runnable {

    final CallScreen screen;

    public CallScreenTransitions(CallScreen screen) {
        this.screen = screen;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void run() {
        // requestFeature must be called before the window's content is set, or Android throws, so
        // this runnable has to run before the screen sets its content view.
        screen.getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        screen.getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);

        screen.getWindow().setEnterTransition(new Fade(Fade.IN).setDuration(400));
        screen.getWindow().setExitTransition(new Fade(Fade.OUT).setDuration(400));

        Transition shared = new BoundsAndTransformTransition();
        shared.setDuration(400);

        screen.getWindow().setSharedElementEnterTransition(shared);
        // The callback holds this runnable so it can reach the screen's resources for the rotation
        // angle and colors.
        screen.setEnterSharedElementCallback(new SharedElementStartCallback(this));
    }

}
