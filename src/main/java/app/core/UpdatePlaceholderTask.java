/*
 * Runnable that sends new placeholder dimensions to the ad WebView's page by calling
 * window.utils.updatePlaceholder with an object literal built as a string.
 */
package app.core;

import tv.melsadex.sdk.adContent.views.webview.NativeWebViewProxy;

public class UpdatePlaceholderTask implements Runnable {

    final NativeWebViewProxy webViewProxy;
    final int offsetHeight;

    public UpdatePlaceholderTask(NativeWebViewProxy webViewProxy, int offsetHeight) {
        this.webViewProxy = webViewProxy;
        this.offsetHeight = offsetHeight;
    }

    @Override
    public void run() {
        try {

            String command = "javascript:window.utils.updatePlaceholder({'offsetHeight':" + offsetHeight + ", " +
                    "'ratioVideo':" + webViewProxy.mRatio;

            // maxHeight is added only when positive. For offsetHeight 120 and mMaxHeight 0, the
            // command is javascript:window.utils.updatePlaceholder({'offsetHeight':120,
            // 'ratioVideo':<mRatio>});
            if (webViewProxy.mMaxHeight > 0) {
                command = command + ",'maxHeight':" + webViewProxy.mMaxHeight;
            }

            command = command + "});";
            SdkLog.debug("NativeWebViewProxy", "command : " + command);
            webViewProxy.mWebView.loadUrl(command);
        } catch (Exception exception) {
            SdkLog.error2("NativeWebViewProxy", "Unable to updatePlaceholder, the WebView may have been deallocated.");
        }
    }
}
