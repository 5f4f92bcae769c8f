/*
 * Forwards a message from the web view to the messenger as a sendMessageToNativeJs event, copying
 * every parameter into a JSON object and adding the owning ad's id.
 */
package app.core;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class SendMessageToSdkHandler implements GmsgHandler {
    final OverlayRegistrar parent;
    final JsMessenger messenger;
    
    SendMessageToSdkHandler(final OverlayRegistrar overlayRegistrar, final JsMessenger messenger) {
        this.parent = overlayRegistrar;
        this.messenger = messenger;
    }
    
    @Override
    public void handle(final AdWebView adWebView, final Map<String, String> map) {
        final JSONObject jsonObject = new JSONObject();
        try {
            final Iterator<String> iterator = map.keySet().iterator();
            while (iterator.hasNext()) {
                final String s = iterator.next();
                jsonObject.put(s, map.get(s));
            }
            // Put after the copy, so an incoming "id" parameter is overwritten by the ad's id.
            jsonObject.put("id", parent.owner.id);
            this.messenger.dispatchEvent("sendMessageToNativeJs", jsonObject);
        }
        catch (JSONException e) {
            // On a JSON failure the error is logged and no event is dispatched.
            AdLog.log("Unable to dispatch sendMessageToNativeJs event", e);
        }
    }
}
