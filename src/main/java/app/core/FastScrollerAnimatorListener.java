package app.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.galvidex.textfree.call.util.FastScroller;

/**
 * Ends the bubble's fade-out: the bubble is hidden and the scroller forgets the animator, whether
 * the fade finished or was cancelled.
 */
public class FastScrollerAnimatorListener extends AnimatorListenerAdapter {

    private final FastScroller scroller;

    public FastScrollerAnimatorListener(FastScroller scroller) {
        this.scroller = scroller;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        FastScroller.getBubbleContainer(scroller).setVisibility(View.INVISIBLE);
        FastScroller.setFadeAnimator(scroller, null);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        super.onAnimationCancel(animation);
        FastScroller.getBubbleContainer(scroller).setVisibility(View.INVISIBLE);
        FastScroller.setFadeAnimator(scroller, null);
    }
}
