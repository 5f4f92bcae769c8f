/*
 * Null-tolerant readers for org.json objects: a missing key and a JSON null both count as no
 * value, giving null or an empty list instead of an exception.
 */
package app.core;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {

  public static String getString(JSONObject json, String key) throws JSONException {
    if (hasValue(json, key))
      return json.getString(key);
    return null;
  }

  /**
   * Tries the keys in order and returns the first one that has a value; with "a" null and "b" set,
   * the string under "b" is returned.
   */
  public static String getFirstString(JSONObject json, String... keys) throws JSONException {
    for (int i = 0; i < keys.length; i++) {
      String key = keys[i];
      if (hasValue(json, key))
        return json.getString(key);
    }
    return null;
  }

  /**
   * A nested object is returned as is. Any other value is parsed from its string form, which
   * throws JSONException when that text is not a JSON object.
   */
  public static JSONObject getJSONObject(JSONObject json, String key) throws JSONException {
    if (hasValue(json, key)) {
      JSONObject object = json.optJSONObject(key); // the value may also be a JSON-encoded string
      return object != null ? object : JSONObjectInstrumentation.init(json.getString(key));
    }
    return null;
  }

  /**
   * Never returns null: an array yields each element as a string, a single value gives a one-item
   * list, and no value gives an empty list.
   */
  public static List<String> getStringList(JSONObject json, String key) throws JSONException {
    List<String> values = new ArrayList<String>();
    if (hasValue(json, key)) {
      JSONArray array = json.optJSONArray(key);
      if (array != null) {
        for (int i = 0; i < array.length(); i++)
          values.add(array.getString(i));
      } else {
        values.add(json.getString(key));
      }
    }
    return values;
  }

  private static boolean hasValue(JSONObject json, String key) {
    return json.has(key) && !json.isNull(key);
  }
}
