package app.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * A specific animator listener for animation end
 */
class AnimatorEndListener extends AnimatorListenerAdapter {

    /**
     * Our fragment holder
     */
    final InboxFragment owner;

    /**
     * Const
     *
     * @param owner Our fragment holder
     */
    AnimatorEndListener(final InboxFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Animator calls onAnimationEnd after a cancel as well, so this runs for both finished and
        // cancelled animations.
        owner.onLoadingAnimationEnd();
    }
}
