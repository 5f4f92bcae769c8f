/*
 * WebViewClient that, on the first finished page load only, builds a WebViewTracker from the
 * session's view, config, settings and options, starts it, then starts the session; initialized is
 * set first so a failure is not retried.
 */
package app.core;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class TrackingWebViewClient extends WebViewClient {
    final WebSession session;

    TrackingWebViewClient(final WebSession session) {
        super();

        this.session = session;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (!session.initialized) {
            try {
                session.initialized = true;
                session.tracker = new WebViewTracker((View) session.viewRef.get(), session.config, true, session.settings, session.options);
                session.tracker.start();
                session.startSession();
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
        }
    }
}
