package app.core;

import android.webkit.WebView;

/**
 * Page callbacks as notifications; none of these methods returns a value.
 */
public interface WebPageListener {

    // called when the webview finished loading a page.
    void onPageFinished(WebView view, String url);

    // called when the webview starts loading a page.
    void onPageStarted(WebView view, String url);

    void shouldOverrideUrlLoading(WebView view, String url);

    // Called when the scale is changed on the page
    void onScaleChanged();
}
