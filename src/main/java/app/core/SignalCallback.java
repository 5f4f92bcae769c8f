/*
 * Receives the value produced by a WebView script evaluation and passes it, cast to String, to the
 * host of the extract task along with that task's request, WebView and wait flag.
 */
package app.core;

import android.webkit.ValueCallback;

class SignalCallback implements ValueCallback {
    final JsTextExtractTask bridge;

    SignalCallback(JsTextExtractTask bridge) {
        this.bridge = bridge;
    }

    @Override
    public void onReceiveValue(Object raw) {
        dispatchResult((String) raw);
    }

    public void dispatchResult(String jsString) {
        bridge.host.deliver(bridge.request, bridge.webView, jsString, bridge.waitForResult);
    }
}
