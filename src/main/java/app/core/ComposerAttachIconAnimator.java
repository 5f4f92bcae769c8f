package app.core;

import android.animation.ValueAnimator;

import com.galvidex.ppa.R;

/**
 * Swaps the attachment icon for the close icon once 70% of the animation has run.
 */
class ComposerAttachIconAnimator implements ValueAnimator.AnimatorUpdateListener {
    final MessageComposer owner;

    ComposerAttachIconAnimator(final MessageComposer owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Checked on every frame, so the icon reverts below 0.7 when the animation runs backward.
        if (animation.getAnimatedFraction() >= .7f) {
            owner.iconView.setImageResource(R.drawable.close_icon);
        } else {
            owner.iconView.setImageResource(R.drawable.conversation_attachment_icon);
        }
    }
}
