/*
 * Shows the content creation shadow while the list is scrolling. Once scrolling stops, the shadow
 * stays only when the first item is not fully visible, and each decision is passed to a listener.
 */
package app.core;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * ScrollListener that hide or show shadow behind content creation view when scrolling.
 */
public class ShadowScrollListener extends RecyclerView.OnScrollListener {
    private RecyclerView recyclerView;

    private ShadowVisibilityListener listener;

    public ShadowScrollListener(RecyclerView recyclerView, ShadowVisibilityListener listener) {
        this.recyclerView = recyclerView;
        this.listener = listener;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (listener != null) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Assumes a LinearLayoutManager. At rest, the shadow hides only when position 0 is
                // completely visible; a result of -1 (no fully visible item) counts as scrolled.
                boolean show = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition() != 0;
                listener.updateContentCreationShadowVisibility(show);
            } else{
                listener.updateContentCreationShadowVisibility(true);
            }
        }
    }

    public interface ShadowVisibilityListener {
        void updateContentCreationShadowVisibility(boolean isVisible);
    }
}
