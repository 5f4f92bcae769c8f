/*
 * Runnable that toggles the web ad's placeholder on an orientation change. If the placeholder is
 * visible, the proxy hides it with argument 0. Otherwise the view marks it visible, refreshes its
 * layout and sends the proxy a new height.
 */
package app.core;

import tv.melsadex.sdk.adContent.views.WebViewAdContentView;

public class OrientationChangeTask implements Runnable {
    final WebViewAdContentView view;

    public OrientationChangeTask(WebViewAdContentView view) {
        this.view = view;
    }

    @Override
    public void run() {
        SdkLog.debug(WebViewAdContentView.TAG, "orientationChanged");
        if (this.view.placeholderVisible) {
            WebViewAdContentView.getNativeProxy(this.view).hidePlaceholder(0);
            return;
        }
        WebViewAdContentView.setPlaceholderVisible(this.view, true);
        WebViewAdContentView.refreshLayout(this.view);
        // The scaled height is divided by density before sending. For example, 300 at density 2.0
        // sends 150, and the int cast drops any fraction.
        WebViewAdContentView.getNativeProxy(this.view).updatePlaceholder((int) (this.view.getScaledHeight() / this.view.density));
    }
}
