/*
 * Drives the in-read container's expand animation. At start it notifies content and sets
 * isAnimating. At end it sets expanded, clears isAnimating and only then calls applyViewState and
 * refreshVisibility, because both do nothing while isAnimating is true. Finally it shows the
 * controls and reports the content shown.
 */
package app.core;

import android.view.View;
import android.view.animation.Animation;

class ContainerShowAnimationListener implements Animation.AnimationListener {

    final InReadTopAdContainer container;

    ContainerShowAnimationListener(final InReadTopAdContainer adContainer) {
        container = adContainer;
    }

    @Override
    public void onAnimationStart(final Animation animation) {
        if (container.getAdContent() != null) {
            container.getAdContent().onShowStart();
        }
        container.isAnimating = true;
    }

    @Override
    public void onAnimationRepeat(final Animation animation) {
        // NOP
    }

    @Override
    public void onAnimationEnd(final Animation animation) {
        container.expanded = true;
        container.isAnimating = false;
        container.applyViewState();
        container.refreshVisibility();
        container.adContentView.setControlVisibility(View.VISIBLE);
        if (container.getAdContent() != null) {
            container.getAdContent().onShown();
        }
    }
}
