/*
 * Ends an expanded in-read container's collapse animation. At start it tells content the collapse
 * began and unregisters the application visibility observer, so screen and foreground callbacks
 * cannot refresh visibility mid-collapse. At end it sets expanded and isAnimating false, which
 * lets applyViewState and refreshVisibility act again, then tells content the collapse ended.
 */
package app.core;

import android.view.animation.Animation;

class CollapseAnimationListener implements Animation.AnimationListener {

    final InReadTopAdContainer container;

    CollapseAnimationListener(final InReadTopAdContainer adContainer) {
        container = adContainer;
    }

    @Override
    public void onAnimationStart(final Animation animation) {
        if (container.getAdContent() != null) {
            container.getAdContent().onCollapseStart();
        }
        if (container.visibilityObserver != null) {
            container.visibilityObserver.unregister();
        }
    }

    @Override
    public void onAnimationRepeat(final Animation animation) {
        // NOP
    }

    @Override
    public void onAnimationEnd(final Animation animation) {
        container.expanded = false;
        container.isAnimating = false;
        if (container.getAdContent() != null) {
            container.getAdContent().onCollapseEnd();
        }
    }
}
