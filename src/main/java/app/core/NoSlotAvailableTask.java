/*
 * Runnable that reports to the proxy's listener that no slot is available, stops any pending
 * timeout countdown, and resets the proxy.
 */
package app.core;

import tv.melsadex.sdk.adContent.views.webview.NativeWebViewProxy;

public class NoSlotAvailableTask implements Runnable {
    final NativeWebViewProxy proxy;

    public NoSlotAvailableTask(NativeWebViewProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public void run() {
        this.proxy.mProxyListener.onNoSlotAvailable();
        // The timeout timer may be null, so it is cancelled only when set.
        if (this.proxy.mTimeoutCountdownTimer != null) {
            this.proxy.mTimeoutCountdownTimer.cancel();
        }
        this.proxy.reset();
    }
}
