package app.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One step of an ad request's waterfall as sampled impression reports list it: the network
 * asked, what came of it, and when.
 */
public class AdEvent {

    private final String network;
    private final String result;
    private final long timestamp;

    public AdEvent(String network, String result, long timestamp) {
        this.network = network;
        this.result = result;
        this.timestamp = timestamp;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("adn", network);
        json.put("result", result);
        json.put("time", timestamp);
        return json;
    }
}
