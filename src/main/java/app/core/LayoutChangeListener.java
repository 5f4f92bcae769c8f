/*
 * Relays each global layout pass to InReadTopAdContainer.onLayoutChanged; the container holds one
 * instance so the same object is both added to and removed from the view tree observer.
 */
package app.core;

import android.view.ViewTreeObserver;

/**
 * Forwards global layout changes to an {@link InReadTopAdContainer}
 */
class LayoutChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final InReadTopAdContainer container;

    LayoutChangeListener(final InReadTopAdContainer adContainer) {
        container = adContainer;
    }

    @Override
    public void onGlobalLayout() {
        container.onLayoutChanged();
    }
}
