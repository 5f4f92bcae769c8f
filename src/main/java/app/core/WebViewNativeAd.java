package app.core;

/**
 * A native ad rendered in its own web view, known to the page by its id.
 */
public class WebViewNativeAd {

    final AdWebView webView;
    final String id;

    public WebViewNativeAd(AdWebView webView, String id) {
        this.webView = webView;
        this.id = id;
    }
}
