package app.core;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Adds spacing between views in a list
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private int orientation;

    /**
     * @param spacing spacing to be applied between list items, in pixels.
     * @param orientation One of VERTICAL or HORIZONTAL
     */
    public SpacingItemDecoration(int spacing, int orientation) {
        this.spacing = spacing;
        setOrientation(orientation);
    }

    /**
     * @param orientation One of VERTICAL or HORIZONTAL
     */
    public void setOrientation(int orientation) {
        // Any other value throws, and the constructor throws with it.
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Every item gets spacing on both sides and after it. Only the first item also gets
            // spacing before it, so gaps are one spacing wide. With 8: the first item's top is 8,
            // the others' top is 0, and every bottom is 8.
            outRect.set(spacing, parent.getChildAdapterPosition(view) == 0 ? spacing : 0, spacing, spacing);
        } else { // horizontal
            outRect.set(parent.getChildAdapterPosition(view) == 0 ? spacing : 0, spacing, spacing, spacing);
        }
    }
}
