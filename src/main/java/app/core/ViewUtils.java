package app.core;

import android.support.v4.view.ViewCompat;
import android.view.View;

/**
 * Measures used by the fast scroller.
 */
public class ViewUtils {

    /**
     * The scrollbar view takes touches on its start padding too, so that width lies left of the
     * drawn handle.
     */
    public static int getScrollbarTouchWidth(View scrollbar) {
        return ViewCompat.getPaddingStart(scrollbar);
    }
}
