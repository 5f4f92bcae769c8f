package app.core;

import android.os.Bundle;
import android.view.View;

/**
 * Life of the publisher's ad view, as its container hears it.
 */
public final class AdViewLifecycle {

    private AdViewLifecycle() {
    }

    public interface Listener {
        /**
         * The view was attached to its window.
         */
        void onViewAttached(View view);

        /**
         * The view was laid out with a size.
         */
        void onViewReady();

        /**
         * The view is saving its state.
         */
        void onSaveState();

        /**
         * The view was restored from a saved state, or detached from its window (null state).
         */
        void onRestoreState(Bundle savedState);
    }
}
