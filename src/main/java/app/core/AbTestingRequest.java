/*
 * Asks the REST service which option of an A/B test feature applies to this install. The
 * constructor fixes the request type and path. getPayload builds the JSON body from the feature,
 * the candidate options, the app version and the udid. handleResult wraps the chosen option name
 * in an AbTestOption and puts it in msg.obj.
 */
package app.core;

import android.os.Message;

import com.galvidex.common.messaging.HandleException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AbTestingRequest extends RestApiRequest {

    /**
     * The result type handed back through Message.obj. It is an inner, non-static class, so each
     * instance keeps a reference to the request that built it.
     */
    public class AbTestOption extends Request.RequestRef<AbTestingRequest> {

        private String optionName;

        public AbTestOption(String optionName) {
            this.optionName = optionName;
        }

        public String getOptionName() {
            return optionName;
        }
    }

    private String featureName;
    private String[] optionNames;
    private String appVersion;
    private String udid;
    private boolean refresh;

    public AbTestingRequest(boolean refresh, String featureName, String[] optionNames, String appVersion, String udid) {
        super(1055, "/abTesting");
        this.refresh = refresh;
        this.featureName = featureName;
        this.optionNames = optionNames;
        this.appVersion = appVersion;
        this.udid = udid;
    }

    @Override
    protected void handleResult(JSONObject obj, Message msg) throws JSONException, HandleException {
        // optString gives an empty string instead of throwing when the reply has no optionName, so
        // a result object is produced in either case.
        String optionName = obj.optString("optionName");
        AbTestOption result = new AbTestOption(optionName);
        msg.obj = result;
    }

    @Override
    protected JSONObject getPayload() throws JSONException {

        JSONObject result = new JSONObject();
        result.put("featureName", featureName);

        JSONArray options = new JSONArray();
        // Each option name becomes one array element, in the same order. A null optionNames array
        // makes this loop throw NullPointerException.
        for (String aOption : optionNames) {
            options.put(aOption);
        }
        result.put("optionNames", options);

        result.put("appVersion", appVersion);
        result.put("udid", udid);

        return result;
    }

    @Override
    protected String getScheme() {
        return "https";
    }

    @Override
    protected int getAuthLevel() {
        return 6;
    }

    @Override
    protected String getRestMethod() {
        // This value is sent as the x-rest-method header by ApiRequest.configure. It is separate
        // from the HTTP method that getHttpMethod supplies.
        return "GET";
    }

    public String getFeatureName() {
        return featureName;
    }
}
