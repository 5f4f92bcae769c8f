package app.core;

import android.view.View;

/**
 * A fetched ad with the view that shows it, as an ad view caches and shows it. A change of the
 * view's visibility reaches the holder as setVisible, which by default passes on as setHidden,
 * setPaused and onPause, so a holder overrides the step its network's view needs.
 */
public interface AdHolder {

    AdRequest getRequest();

    View getView();

    default boolean isExpired() {
        return getRequest().isExpired();
    }

    /**
     * Marks the ad as shown: the request records when.
     */
    default void setShown(boolean shown) {
        if (shown) {
            getRequest().setShownTime(System.currentTimeMillis());
        }
    }

    default void setVisible(boolean visible) {
        setHidden(!visible);
    }

    default void setHidden(boolean hidden) {
        setPaused(hidden);
    }

    default void setPaused(boolean paused) {
        if (paused) {
            onPause();
        }
    }

    default void onPause() {
    }

    default void destroy() {
    }
}
