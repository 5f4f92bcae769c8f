/*
 * Runs on each frame of the call icon's rotation animation and changes the icon's ripple
 * background. Depending on useAlpha, it either ramps the background's alpha or blends its color
 * from startColor to endColor.
 */
package app.core;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.graphics.drawable.RippleDrawable;

class RippleColorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final SharedElementStartCallback parent;
    /**
     * Chooses the alpha ramp over color blending. The value comes from the on-screen position test
     * in SharedElementStartCallback.
     */
    final boolean useAlpha;
    final RippleDrawable background;
    final ArgbEvaluator evaluator;
    final int startColor;
    final int endColor;

    RippleColorUpdateListener(SharedElementStartCallback parent, boolean useAlpha, RippleDrawable background, ArgbEvaluator evaluator, int startColor, int endColor) {
        this.parent = parent;
        this.useAlpha = useAlpha;
        this.background = background;
        this.evaluator = evaluator;
        this.startColor = startColor;
        this.endColor = endColor;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        float fraction = animator.getAnimatedFraction();

        if (useAlpha) {
            // Below 0.25, alpha is held at 64. From there it is 255 × fraction, so 0.25 gives 63,
            // 0.5 gives 127 and 1.0 gives 255.
            if (fraction < 0.25f) {
                background.setAlpha(64);
            } else {
                background.setAlpha((int) (255 * fraction));
            }
        } else {
            // ArgbEvaluator blends each channel, so fraction 0 gives startColor and 1 gives
            // endColor. The result is wrapped in a single-color ColorStateList for the ripple.
            background.setColor(ColorStateList.valueOf((Integer) evaluator.evaluate(fraction, startColor, endColor)));
        }
    }
}
