/*
 * Writes a query, a word list and an extra string into a JSON object under the short keys q, w and
 * e.
 */
package app.core;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class LegacyPayload {
    private String query, extra;
    private String[] words;

    public LegacyPayload(String query, String[] words, String extra) {
        this.query = query;
        this.words = words;
        this.extra = extra;
    }

    public void writeTo(JSONObject json) {
        try {
            json.put("q", query);
            // Arrays.asList throws NullPointerException if words is null; otherwise the list
            // becomes a JSON array.
            JSONArray w = new JSONArray(Arrays.asList(words));
            json.put("w", w);
            json.put("e", extra);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }


}
