/*
 * Fetches a feedback proportion with an authenticated HTTPS GET and hands it back as a Probability
 * in msg.obj.
 */
package app.core;

import android.os.Message;

import com.galvidex.common.messaging.HandleException;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackProbabilityRequest extends RestApiRequest {

    public FeedbackProbabilityRequest() {
        super(2109, "/voice/feedbackProbability");
    }

    @Override
    protected String getScheme() {
        return "https";
    }

    @Override
    protected int getAuthLevel() {
        return 4;
    }

    @Override
    protected String getRestMethod() {
        return "GET";
    }

    @Override
    protected JSONObject getPayload() throws JSONException {
        return null;
    }

    @Override protected void handleResult(JSONObject response, Message msg) throws JSONException, HandleException {
        // getDouble throws JSONException when "proportion" is missing or not numeric; the double
        // is narrowed to a float.
        msg.obj = new Probability((float) response.getDouble("proportion"));
    }

    /**
     * A non-static inner class, so each instance keeps a reference to its request.
     */
    public class Probability {
        private float proportion;
        public Probability(float proportion){this.proportion = proportion;}
        public float getProportion() { return proportion; }
    }
}
