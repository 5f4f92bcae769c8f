/*
 * Named key-value store backed by a JSONObject. The constructor parses a JSON string, typed
 * getters read keys with defaults, put adds entries and toJsonString serializes the whole object
 * back, so a store can round-trip through a string.
 */
package app.core;

import android.text.TextUtils;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonStore
{
    private String name;
    private JSONObject json;

    public JsonStore(final String name, final String s) {
        this.name = name;
        // Null or empty input, and input that fails to parse, both start the store as an empty
        // object instead of failing.
        if (TextUtils.isEmpty((CharSequence)s)) {
            this.json = new JSONObject();
        }
        else {
            try {
                this.json = JSONObjectInstrumentation.init(s);
            }
            catch (JSONException ex) {
                ex.printStackTrace();
                this.json = new JSONObject();
            }
        }
    }

    /**
     * Recreates an empty object if none is held, so the getters and put always have an object to
     * work on.
     */
    protected JSONObject getJson() {
        if (this.json == null) {
            this.json = new JSONObject();
        }
        return this.json;
    }

    public boolean getBoolean(final String key) {
        // A missing or non-boolean key yields false.
        return this.getJson().optBoolean(key);
    }

    public boolean getBooleanOr(final String key, final boolean defaultValue) {
        return this.getJson().optBoolean(key, defaultValue);
    }

    public String getName() {
        return this.name;
    }

    public String getStringOr(final String key, final String defaultValue) {
        return this.getJson().optString(key, defaultValue);
    }

    /**
     * A JSONException from put, such as one for a null key or a non-finite number, is rethrown
     * unchecked.
     */
    public void put(final String key, final Object value) {
        try {
            this.getJson().put(key, value);
        }
        catch (JSONException ex) {
            throw new RuntimeException(ex);
        }
    }

    public String toJsonString() {
        final JSONObject json = this.getJson();
        String s;
        if (json instanceof JSONObject) {
            s = JSONObjectInstrumentation.toString(json);
        }
        else {
            s = json.toString();
        }
        return s;
    }
}
