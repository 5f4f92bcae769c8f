/*
 * Runnable that creates the InneractiveWebAd's WebView, registers its JavaScript bridges and loads
 * the given HTML into it.
 */
package app.core;

class WebViewHtmlLoader implements Runnable {
    final InneractiveWebAd parent;
    final String html;

    WebViewHtmlLoader(InneractiveWebAd parent, String html) {
        this.parent = parent;
        this.html = html;
    }

    @Override
    public void run() {
        parent.webView = parent.createWebView();
        // The interfaces are added before loadDataWithBaseURL because Android only injects them on
        // the next page load. This lets the page find Inneractive, ContentChecker and, for MRAID
        // responses, Android.
        parent.webView.addJavascriptInterface(parent.new InneractiveBridge(), "Inneractive");
        parent.webView.addJavascriptInterface(parent.new ContentCheckerBridge(parent.webView), "ContentChecker");
        if (parent.response.isMraid()) {
            parent.webView.addJavascriptInterface(MraidBridge.getInstance(), "Android");
        }
        // With a null base URL the page's base is about:blank, and the HTML is loaded as UTF-8
        // text/html.
        parent.webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }
}
