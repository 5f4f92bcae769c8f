/*
 * When the shared-element enter transition starts, animates the first shared element. It resets
 * the element's rotation, then rotates it to a resource-defined angle over 400 ms with an
 * accelerating interpolator. Meanwhile RippleColorUpdateListener updates its ripple background on
 * each frame, either by alpha or by blending from the light-green color to red, depending on where
 * the view sits.
 */
package app.core;

import android.animation.ArgbEvaluator;
import android.app.SharedElementCallback;
import android.graphics.drawable.RippleDrawable;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.galvidex.ppa.R;

import java.util.List;

class SharedElementStartCallback extends SharedElementCallback {

    final CallScreenTransitions transitions;

    SharedElementStartCallback(CallScreenTransitions transitions) {
        this.transitions = transitions;
    }

    @Override
    public void onSharedElementStart(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots) {
        super.onSharedElementStart(sharedElementNames, sharedElements, sharedElementSnapshots);

        // With no shared elements, nothing is animated.
        if (sharedElements.size() > 0) {
            View rippleView = sharedElements.get(0);

            // Alpha mode applies when the view's left edge (relative to its parent) is past 70% of
            // the screen width and its top is above 30% of the height. On a 1080×1920 screen, for
            // example, that means left > 756 and top < 576.
            boolean rotate = rippleView.getLeft() > (int) (AppConfig.ViewHelpers.getScreenWidth() * .70f) && rippleView.getTop() < (int) (AppConfig.ViewHelpers.getScreenHeight() * .3f);

            // Rotation is reset to 0 so the animation always starts upright, whatever angle the
            // view held before.
            rippleView.setRotation(0);

            float rotateTo = transitions.screen.getResources().getInteger(R.integer.call_icon_rotate_angle);

            // The background must be a RippleDrawable, or this cast throws ClassCastException.
            RippleDrawable rippled = (RippleDrawable) rippleView.getBackground();
            ArgbEvaluator evaluator = new ArgbEvaluator();
            int startColor = transitions.screen.getResources().getColor(R.color.green_light_hold_call);
            int endColor = transitions.screen.getResources().getColor(R.color.red);

            RippleColorUpdateListener listener = new RippleColorUpdateListener(this, rotate, rippled, evaluator, startColor, endColor);

            // The property animator starts by itself on the next frame, so no start() call is
            // needed.
            rippleView.animate().rotation(rotateTo).setUpdateListener(listener).setDuration(400).setInterpolator(new AccelerateInterpolator());
        }
    }
}
