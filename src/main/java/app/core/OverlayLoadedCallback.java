package app.core;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Runs when the overlay html of a /loadHtml message has finished loading and tells the page, with
 * the message's parameters and the ad's id.
 */
class OverlayLoadedCallback implements Runnable {

    final LoadHtmlHandler parent;
    final Map<String, String> map;

    OverlayLoadedCallback(LoadHtmlHandler parent, Map<String, String> map) {
        this.parent = parent;
        this.map = map;
    }

    @Override
    public void run() {
        JSONObject data = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (!"overlayHtml".equals(entry.getKey())) {
                    data.put(entry.getKey(), entry.getValue());
                }
            }
            data.put("id", parent.parent.owner.id);
            parent.messenger.dispatchEvent("overlayHtmlLoaded", data);
        } catch (JSONException e) {
            AdLog.log("Unable to dispatch overlayHtmlLoaded event: " + e);
        }
    }
}
