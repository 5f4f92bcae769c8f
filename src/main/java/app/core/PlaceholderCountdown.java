/*
 * Countdown built on FinishCallbackTimer. When the count runs out, it logs a warning, reports no
 * available slot to the proxy's listener if one is set, and resets the proxy.
 */
package app.core;

import tv.melsadex.sdk.adContent.views.webview.NativeWebViewProxy;

public class PlaceholderCountdown extends FinishCallbackTimer {
    final NativeWebViewProxy proxy;

    public PlaceholderCountdown(NativeWebViewProxy proxy, int count) {
        super(count);
        this.proxy = proxy;
    }

    @Override
    protected void onTimeUp() {
        SdkLog.warning("NativeWebViewProxy", "Countdown timed out");
        // The listener is null-checked here, so a timeout with no listener still reaches the
        // reset.
        if (this.proxy.mProxyListener != null) {
            this.proxy.mProxyListener.onNoSlotAvailable();
        }
        this.proxy.reset();
    }
}
