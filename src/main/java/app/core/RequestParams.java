/*
 * Collects request parameters in a map and reports which keys have null or empty values.
 */
package app.core;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {
    private Map<String, String> params = new HashMap();

    /**
     * Returns this for chaining; putting a key again replaces its value.
     */
    public RequestParams put(String key, String value) {
        this.params.put(key, value);
        return this;
    }

    /**
     * The returned keys follow HashMap iteration order, which is unspecified.
     */
    public List<String> getEmptyKeys() {
        List<String> arrayList = new ArrayList();
        for (Map.Entry<String, String> entry : this.params.entrySet()) {
            if (TextUtils.isEmpty((CharSequence) entry.getValue())) {
                arrayList.add(entry.getKey());
            }
        }
        return arrayList;
    }
}
