package app.core;

import android.view.View;
import android.webkit.WebView;

/**
 * Owner of ad web views: it handles views posted to it and receives the text scripts read from a
 * web view.
 */
interface ViewHost {

    void handleView(View view);

    void deliver(QueuedRequest request, WebView webView, String jsText, boolean waitForResult);
}
