/*
 * Runnable that tells the WebView's page script to insert a placeholder, passing the proxy's
 * selector as a string argument when one is set.
 */
package app.core;

import android.text.TextUtils;

import tv.melsadex.sdk.adContent.views.webview.NativeWebViewProxy;

public class InsertPlaceholderTask implements Runnable {
    final NativeWebViewProxy proxy;

    public InsertPlaceholderTask(NativeWebViewProxy proxy) {
        this.proxy = proxy;
    }

    /**
     * Backslashes are doubled before quotes are escaped. In the reverse order, the backslash added
     * before each quote would itself be doubled, leaving the quote unescaped.
     */
    @Override
    public void run() {
        // the selector goes into a single-quoted JavaScript string literal
        String url = TextUtils.isEmpty(this.proxy.mSelector) ? "javascript:window.utils.insertPlaceholder(" : "javascript:window.utils.insertPlaceholder('" + this.proxy.mSelector.replace("\\", "\\\\").replace("'", "\\'") + "'";
        // This closes the call. With no selector the URL ends in insertPlaceholder(); and with
        // selector a'b it ends in insertPlaceholder('a\'b');.
        url = url + ");";
        try {
            this.proxy.mWebView.loadUrl(url);
        } catch (Exception e) {
            SdkLog.error2("NativeWebViewProxy", "Unable to insertPlaceholder, the WebView may have been deallocated.");
        }
    }
}
