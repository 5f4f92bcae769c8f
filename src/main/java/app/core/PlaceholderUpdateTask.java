/*
 * Runnable that reports the placeholder's stored bounds to the proxy's listener, with the y
 * position shifted by the last recorded top.
 */
package app.core;

import tv.melsadex.sdk.adContent.views.webview.NativeWebViewProxy;

public class PlaceholderUpdateTask implements Runnable {
    final NativeWebViewProxy proxy;

    public PlaceholderUpdateTask(NativeWebViewProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public void run() {
        // For example, initialY 500 with mLastTop 120 reports y 380, while x, width and height
        // pass through unchanged.
        this.proxy.mProxyListener.onPlaceholderUpdated(this.proxy.initialX, this.proxy.initialY - this.proxy.mLastTop, this.proxy.initialWidth, this.proxy.initialHeight);
    }
}
