/*
 * Runnable that evaluates a javascript: URL in the bridge's WebView, passing the page's
 * getInneractiveErrorString() result to a setter on window.Inneractive.
 */
package app.core;

class InneractiveErrorReporter implements Runnable {
    final InneractiveWebAd.ContentCheckerBridge ifBridge;

    InneractiveErrorReporter(InneractiveWebAd.ContentCheckerBridge ifBridge) {
        this.ifBridge = ifBridge;
    }

    @Override
    public void run() {
        ifBridge.webView.loadUrl("javascript:window.Inneractive.setPingerInneractiveErrorString(getInneractiveErrorString());");
    }
}
