package app.core;

import android.animation.ValueAnimator;

import com.galvidex.ppa.R;

/**
 * Swaps the close icon for the attachment icon once 70% of the animation has run.
 */
class ComposerSendIconAnimator implements ValueAnimator.AnimatorUpdateListener {
    final MessageComposer owner;

    ComposerSendIconAnimator(final MessageComposer owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Inverse of ComposerAttachIconAnimator. Close icon below 0.7, attachment icon from 0.7
        // on, rechecked each frame.
        if (animation.getAnimatedFraction() >= .7f) {
            owner.iconView.setImageResource(R.drawable.conversation_attachment_icon);
        } else {
            owner.iconView.setImageResource(R.drawable.close_icon);
        }
    }
}
