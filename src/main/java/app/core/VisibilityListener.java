package app.core;

import tv.melsadex.sdk.util.ApplicationVisibility;

/**
 * Forwards application visibility callbacks. ˏ() sets fullscreenOpened only when content exists,
 * so the next refresh passes it on.
 */
class VisibilityListener implements ApplicationVisibility.u2ca {
    final InReadTopAdContainer container;

    VisibilityListener(final InReadTopAdContainer adContainer) {
        container = adContainer;
    }

    @Override
    public void ˎ() {
        container.refreshVisibility();
    }

    @Override
    public void ˏ() {
        if (container.getAdContent() != null) {
            container.getAdContent().ʼॱ();
            container.fullscreenOpened = true;
        }
    }
}
