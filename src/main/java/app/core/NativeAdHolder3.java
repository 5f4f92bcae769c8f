package app.core;

/**
 * A native ad rendered in its own web view, known to the page by its id.
 */
public class NativeAdHolder3 {

    final AdWebView webView;
    final String id;

    public NativeAdHolder3(AdWebView webView, String id) {
        this.webView = webView;
        this.id = id;
    }
}
