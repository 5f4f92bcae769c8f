/*
 * Runnable that reports the placeholder's stored bounds to the proxy's listener, moved by a scroll
 * offset captured when the task is created.
 */
package app.core;

import tv.melsadex.sdk.adContent.views.webview.NativeWebViewProxy;

public class WebViewScrollTask implements Runnable {
    final NativeWebViewProxy proxy;
    final int offsetX;
    final int offsetY;

    public WebViewScrollTask(NativeWebViewProxy proxy, int x, int y) {
        this.proxy = proxy;
        this.offsetX = x;
        this.offsetY = y;
    }

    @Override
    public void run() {
        // The offsets are subtracted from the initial position. For example, initialY 400 with
        // offsetY 150 reports y 250, while width and height stay the same.
        this.proxy.mProxyListener.onWebViewScroll(this.proxy.initialX - this.offsetX, this.proxy.initialY - this.offsetY, this.proxy.initialWidth, this.proxy.initialHeight);
    }
}
