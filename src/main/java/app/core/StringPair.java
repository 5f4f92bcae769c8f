/*
 * Two strings that round-trip through JSON under the keys q and w; readFrom and writeTo use the
 * same keys, so the output of one can be read back by the other.
 */
package app.core;

import org.json.JSONException;
import org.json.JSONObject;

public class StringPair {
    private String first, second;

    public StringPair(String json) {
        try {
            // Malformed JSON or a missing key comes out as an unchecked RuntimeException.
            readFrom(new JSONObject(json));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public StringPair(String one, String two) {
        first = one;
        second = two;
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    public void readFrom(JSONObject json) {
        try {
            first = json.getString("q");
            second = json.getString("w");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public void writeTo(JSONObject json) {
        try {
            json.put("q", first);
            json.put("w", second);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }



}
