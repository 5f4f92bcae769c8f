/*
 * Runnable that tells the proxy's listener the placeholder is starting to hide.
 */
package app.core;

import tv.melsadex.sdk.adContent.views.webview.NativeWebViewProxy;

public class PlaceholderHideTask implements Runnable {
    final NativeWebViewProxy proxy;

    public PlaceholderHideTask(NativeWebViewProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public void run() {
        // The listener is read when the task runs, not when it is built, and it is not
        // null-checked.
        this.proxy.mProxyListener.onPlaceholderStartHide();
    }
}
