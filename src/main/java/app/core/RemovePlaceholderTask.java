/*
 * Runnable that tells the WebView's page script to remove the placeholder.
 */
package app.core;

import tv.melsadex.sdk.adContent.views.webview.NativeWebViewProxy;

public class RemovePlaceholderTask implements Runnable {
    final NativeWebViewProxy proxy;

    public RemovePlaceholderTask(NativeWebViewProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public void run() {
        // Any exception from loading the script URL is logged and swallowed, so the runnable
        // returns normally instead of propagating the error.
        try {
            this.proxy.mWebView.loadUrl("javascript:window.utils.removePlaceholder();");
        } catch (Exception e) {
            SdkLog.error2("NativeWebViewProxy", "Unable to removePlaceholder, the WebView may have been deallocated.");
        }
    }
}
