package app.core;

import tv.melsadex.sdk.util.ApplicationVisibility;

/**
 * Forwards application visibility callbacks. onScreenOff() sets fullscreenOpened only when content exists,
 * so the next refresh passes it on.
 */
class VisibilityListener implements ApplicationVisibility.VisibilityListener {
    final InReadTopAdContainer container;

    VisibilityListener(final InReadTopAdContainer adContainer) {
        container = adContainer;
    }

    @Override
    public void onUserPresent() {
        container.refreshVisibility();
    }

    @Override
    public void onScreenOff() {
        if (container.getAdContent() != null) {
            container.getAdContent().onHidden();
            container.fullscreenOpened = true;
        }
    }
}
