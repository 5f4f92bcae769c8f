/*
 * Signal source that reports nothing, returning a fresh empty JSON object on each call.
 */
package app.core;

import android.content.Context;

import org.json.JSONObject;

@Keep
public class EmptySignalSource implements SignalSource {

    @Override
    public JSONObject collectSignals(Context ctx) {
        return new JSONObject();
    }
}
