package app.core;

import android.app.Activity;
import android.webkit.WebView;

/**
 * Shows an ad response that arrived for a full-screen ad in the screen's web view, on the UI
 * thread; a response without a body leaves the view as it is.
 */
public class PayloadTask implements Runnable {
    final Activity activity;
    final AdResponse payload;

    public PayloadTask(Activity activity, AdResponse payload) {
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public void run() {
        WebView webView = (WebView) activity.findViewById(ResourceIds.ViewIds.web_view);
        if (webView != null && payload != null && payload.getBody() != null) {
            webView.loadDataWithBaseURL(null, payload.getBody(), "text/html", "UTF-8", null);
        }
    }
}
