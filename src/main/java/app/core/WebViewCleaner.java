/*
 * Runnable that passes the ContentCheckerBridge's WebView to AdUtils.clearWebView when it runs.
 */
package app.core;

class WebViewCleaner implements Runnable {
    final InneractiveWebAd.ContentCheckerBridge ifBridge;

    WebViewCleaner(InneractiveWebAd.ContentCheckerBridge ifBridge) {
        this.ifBridge = ifBridge;
    }

    @Override
    public void run() {
        AdUtils.clearWebView(ifBridge.webView);
    }
}
