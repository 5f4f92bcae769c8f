/*
 * Holds two integer offsets, one for January and one for July, and serializes them into a new JSON
 * object under matching keys.
 */
package app.core;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeZoneOffsets {
    int januaryOffset;
    int julyOffset;

    public TimeZoneOffsets(int januaryOffset, int julyOffset) {
        super();
        this.januaryOffset = januaryOffset;
        this.julyOffset = julyOffset;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();
        result.put("januaryOffset", januaryOffset);
        result.put("julyOffset", julyOffset);
        return result;
    }
}
