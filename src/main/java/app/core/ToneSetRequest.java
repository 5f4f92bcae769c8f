/*
 * Sets the default ringtone or text tone by posting the chosen tone's title and source. They go
 * under the key that ToneRequest picks from the tone's type code, which also chooses the path.
 */
package app.core;

import android.os.Message;

import com.galvidex.common.messaging.HandleException;

import org.json.JSONException;
import org.json.JSONObject;

public class ToneSetRequest extends ToneRequest {

    private RingtoneChoice tone;

    public ToneSetRequest(RingtoneChoice tone) {
        super(2113, tone.getToneTypeCode());
        this.tone = tone;
    }

    @Override
    protected String getRestMethod() {
        return "POST";
    }

    @Override
    protected JSONObject getPayload() throws JSONException {
        JSONObject request = new JSONObject();
        // This local variable shadows the field, so the chosen tone is reached as this.tone.
        JSONObject tone = new JSONObject();
        tone.put("name", this.tone.getTitle());
        tone.put("path", this.tone.getToneSource());

        request.put(getToneKey(), tone);
        return request;
    }

    @Override
    protected void handleResult(JSONObject json, Message msg) throws JSONException, HandleException {
    }
}
