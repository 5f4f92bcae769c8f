package app.core;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Escapes text for use inside a JSON string literal, and reads such escaped text back.
 */
public final class JsonEscaper {

    private JsonEscaper() {
    }

    /**
     * The text as it stands between the quotes of a JSON string; null stays null.
     */
    public static String escape(String text) {
        if (text == null) {
            return null;
        }
        String quoted = JSONObject.quote(text);
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * Reads the escapes of a JSON string body; text that is not valid JSON string content is
     * returned unchanged.
     */
    public static String unescape(String text) {
        if (text == null) {
            return null;
        }
        try {
            JSONTokener tokener = new JSONTokener("\"" + text + "\"");
            Object value = tokener.nextValue();
            return value instanceof String && !tokener.more() ? (String) value : text;
        } catch (JSONException e) {
            return text;
        }
    }
}
