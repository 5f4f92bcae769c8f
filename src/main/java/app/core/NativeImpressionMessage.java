/*
 * Job that, when run with a messenger, passes the stored JSON payload to the script function
 * google.afma.nativeAds.handleImpressionPing.
 */
package app.core;

import org.json.JSONObject;

class NativeImpressionMessage extends EngineRunner.Job {
    final JSONObject payload;
    final WebViewNativeAd owner;
    
    NativeImpressionMessage(final WebViewNativeAd holder, final JSONObject json) {
        owner = holder;
        payload = json;
    }
    
    @Override
    public void run(final JsMessenger messenger) {
        messenger.invokeFunction("google.afma.nativeAds.handleImpressionPing", payload);
    }
}
