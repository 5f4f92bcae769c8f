/*
 * Links a content show animation to its presenter. Start notifies the content with onShowStart.
 * End calls owner.onContentAnimationEnd only while owner.container is non-null, so a presenter
 * that lost its container before the animation finished receives no callback.
 */
package app.core;

import android.view.animation.Animation;

import tv.melsadex.sdk.adContent.AdContent;

class ContentAnimationListener implements Animation.AnimationListener {

    final AdContainerPresenter owner;
    final AdContent adContent;

    ContentAnimationListener(final AdContainerPresenter presenter, final AdContent content) {
        owner = presenter;
        adContent = content;
    }

    @Override
    public void onAnimationStart(final Animation animation) {
        adContent.onShowStart();
    }

    @Override
    public void onAnimationRepeat(final Animation animation) {
        // NOP
    }

    @Override
    public void onAnimationEnd(final Animation animation) {
        if (owner.container == null) {
            return;
        }
        owner.onContentAnimationEnd();
    }
}
