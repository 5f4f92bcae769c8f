/*
 * Runnable that tells the proxy's listener the placeholder is starting to show.
 */
package app.core;

import tv.melsadex.sdk.adContent.views.webview.NativeWebViewProxy;

public class PlaceholderShowTask implements Runnable {
    final NativeWebViewProxy proxy;

    public PlaceholderShowTask(NativeWebViewProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public void run() {
        // The listener is fetched at run time and is used without a null check.
        this.proxy.mProxyListener.onPlaceholderStartShow();
    }
}
