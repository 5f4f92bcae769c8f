/*
 * Job that, when run with a messenger, passes the stored JSON payload to the script function
 * google.afma.nativeAds.handleClickGmsg.
 */
package app.core;

import org.json.JSONObject;

class NativeClickMessage extends EngineRunner.Job {
    final JSONObject payload;
    final WebViewNativeAd owner;
    
    NativeClickMessage(final WebViewNativeAd holder, final JSONObject json) {
        owner = holder;
        payload = json;
    }
    
    @Override
    public void run(final JsMessenger messenger) {
        messenger.invokeFunction("google.afma.nativeAds.handleClickGmsg", payload);
    }
}
