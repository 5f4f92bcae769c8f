/*
 * Supplies signals as a JSON object for a given Android context.
 */
package app.core;

import android.content.Context;

import org.json.JSONObject;

public interface SignalSource {
	JSONObject collectSignals(Context context);
}
