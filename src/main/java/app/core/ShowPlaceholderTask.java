/*
 * Runnable that asks the ad WebView's page to show a placeholder by running
 * window.utils.showPlaceholder with the id passed as a quoted string.
 */
package app.core;

import tv.melsadex.sdk.adContent.views.webview.NativeWebViewProxy;

public class ShowPlaceholderTask implements Runnable {

    final NativeWebViewProxy webViewProxy;
    final int placeholderId;

    public ShowPlaceholderTask(NativeWebViewProxy webViewProxy, int onScreenRatio) {
        this.webViewProxy = webViewProxy;
        this.placeholderId = onScreenRatio;
    }

    @Override
    public void run() {
        // Any exception from the WebView is caught and logged, so run never throws.
        try {
            webViewProxy.mWebView.loadUrl("javascript:window.utils.showPlaceholder('" + placeholderId
                    + "');");
        } catch (Exception exception) {
           SdkLog.error2("NativeWebViewProxy", "Unable to showPlaceholder, the WebView may have been deallocated.");
        }
    }
}
