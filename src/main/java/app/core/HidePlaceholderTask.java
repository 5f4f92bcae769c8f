/*
 * Runnable that asks the ad WebView's page to hide a placeholder by running
 * window.utils.hidePlaceholder with the id passed as a quoted string.
 */
package app.core;

import tv.melsadex.sdk.adContent.views.webview.NativeWebViewProxy;

public class HidePlaceholderTask implements Runnable {

    final NativeWebViewProxy webViewProxy;
    final int placeholderId;

    public HidePlaceholderTask(NativeWebViewProxy webViewProxy, int onScreenRatio) {
        this.webViewProxy = webViewProxy;
        this.placeholderId = onScreenRatio;
    }

    @Override
    public void run() {
        // Any exception from the WebView is caught and logged, so run never throws.
        try {
            webViewProxy.mWebView.loadUrl("javascript:window.utils.hidePlaceholder('" + placeholderId
                    + "');");
        } catch (Exception exception) {
            SdkLog.error2("NativeWebViewProxy", "Unable to hidePlaceholder, the WebView may have been deallocated.");
        }
    }
}
