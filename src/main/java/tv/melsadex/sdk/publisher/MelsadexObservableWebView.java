/*
 * WebView that reports its scroll position to a single optional callback after each scroll change.
 * Every constructor builds on the application context instead of the given context.
 */
package tv.melsadex.sdk.publisher;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class MelsadexObservableWebView extends WebView {
    private OnScrollChangedCallback scrollListener;

    public MelsadexObservableWebView(Context context) {
        super(context.getApplicationContext());
    }

    public MelsadexObservableWebView(Context context, AttributeSet attrs) {
        super(context.getApplicationContext(), attrs);
    }

    public MelsadexObservableWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context.getApplicationContext(), attrs, defStyle);
    }

    /**
     * Super runs first, then the callback gets the new left and top offsets, not the changes since
     * the last call, whatever the interface's parameter names suggest.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (scrollListener != null) {
            scrollListener.onScroll(l, t);
        }
    }

    /**
     * Replaces any earlier callback; passing null stops notifications.
     */
    public void setOnScrollChangedCallback(OnScrollChangedCallback callback) {
        scrollListener = callback;
    }

    public interface OnScrollChangedCallback {
        void onScroll(int dx, int dy);
    }
}
