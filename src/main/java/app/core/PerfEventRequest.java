/*
 * Posts one performance event to the perfEvent log path, carrying a name, an optional sub-event
 * name, a delay and a count. PerfEventLogger builds it through the four-argument constructor,
 * which chains to the no-argument one for the request id and path.
 */
package app.core;

import android.os.Message;
import android.text.TextUtils;

import com.galvidex.common.messaging.HandleException;

import org.json.JSONException;
import org.json.JSONObject;

public class PerfEventRequest extends RestApiRequest {
    private String eventName;
    private String subEventName;
    private float delaySeconds;
    private int count;

    PerfEventRequest() {
        super(2164, "/log/perfEvent");
    }

    PerfEventRequest(final String eventName, final String subEventName, final float delaySeconds, final int count) {
        this();
        this.eventName = eventName;
        this.subEventName = subEventName;
        this.delaySeconds = delaySeconds;
        this.count = count;
    }

    @Override
    protected String getScheme() {
        return "https";
    }

    @Override
    protected int getAuthLevel() {
        // Uses auth level 6, while the other requests shown here use 4.
        return 6;
    }

    @Override
    protected String getRestMethod() {
        return "POST";
    }

    @Override
    protected JSONObject getPayload() throws JSONException {
        // The delay is rounded to hundredths: 1.236 seconds becomes 123.6, rounds to 124, and is
        // sent as 1.24.
        final JSONObject logEntry = new JSONObject();
        logEntry.put("eventName", eventName);
        // A null or empty sub-event name is left out of the body rather than sent.
        if (!TextUtils.isEmpty(subEventName)) {
            logEntry.put("subEventname", subEventName);
        }
        // Round the time to two decimals
        logEntry.put("delay", Math.round(delaySeconds * 100.0) / 100.0);
        logEntry.put("count", count);

        return logEntry;
    }

    @Override
    protected void handleResult(JSONObject json, Message msg) throws JSONException, HandleException {
    }

}
