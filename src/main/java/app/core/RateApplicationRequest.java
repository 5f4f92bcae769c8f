package app.core;

import android.os.Message;

import com.galvidex.common.messaging.HandleException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request that asks the server whether the user can rate the application.
 *
 **/

public class RateApplicationRequest extends RestApiRequest {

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
        // A GET sends no body.
        return null;
    }

    /**
     * Creates the default instance of the rate application request.
     */
    public RateApplicationRequest() {
        super(2192, "/rateApplication");
    }

    @Override
    protected void handleResult(JSONObject result, Message msg) throws JSONException, HandleException {
        // getBoolean throws JSONException when "canRate" is missing or not a boolean. The strings
        // "true" and "false" are also accepted. A boxed Boolean ends up in msg.obj.
        msg.obj = result.getBoolean("canRate");
    }
}
