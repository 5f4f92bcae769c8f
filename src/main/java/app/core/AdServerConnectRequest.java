package app.core;

import android.os.Message;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Performs the ad server connect request. The result is delivered in a form
 * of an AdServerConfig object.
 */
public class AdServerConnectRequest extends ApiPathRequest {

    private static final String ENDPOINT = "/adServer/connect";

    public AdServerConnectRequest() {
        super(2004, ENDPOINT);
    }

    @Override
    protected JSONObject buildPayload() throws JSONException {
        // This request builds no payload.
        return null;
    }

    @Override
    protected void handleSuccess(JSONObject result, Message msg) throws JSONException {
        AdlibLogger.getInstance().info(getLogArea(), "Ad Server Request: " + this.getUrl());
        AdlibLogger.getInstance().info(getLogArea(), "Ad Server Response: " + this.getUrl());
        AdLogHelper.logServerConnectResponse((result instanceof JSONObject)? JSONObjectInstrumentation.toString(result) : result.toString());
        // The whole response object is turned into the AdServerConfig that listeners receive in
        // msg.obj.
        msg.obj = new AdServerConfig(result);
    }

    @Override
    protected String getRestMethod() {
        return "POST";
    }

    @Override
    protected String getScheme() {
        // This endpoint is always requested over https.
        return "https";
    }

    @Override
    protected int getAuthLevel() {
        return 4;
    }

}
