/*
 * Reports to the REST service which A/B option a feature was given, posting the feature, the
 * option, the app version and the udid. The reply carries nothing the caller needs, so
 * handleResult leaves the message untouched.
 */
package app.core;

import android.os.Message;

import com.galvidex.common.messaging.HandleException;

import org.json.JSONException;
import org.json.JSONObject;

public class AbTrackRequest extends RestApiRequest {

    private String featureName;
    private String optionName;
    private String appVersion;
    private String udid;

    public AbTrackRequest(String featureName, String optionName, String appVersion, String udid) {
        super(1056, "/abTesting/track");
        this.featureName = featureName;
        this.optionName = optionName;
        this.appVersion = appVersion;
        this.udid = udid;
    }

    /**
     * Empty: a successful reply adds nothing to the message, and msg.obj keeps whatever it held
     * before.
     */
    @Override
    protected void handleResult(JSONObject obj, Message msg) throws JSONException, HandleException {
    }

    @Override
    protected JSONObject getPayload() throws JSONException {
        JSONObject result = new JSONObject();
        result.put("featureName", featureName);
        result.put("optionName", optionName);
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
        // Level 4, which AuthorizedApiRequest logs as "user". The A/B lookup uses 6 instead.
        return 4;
    }

    @Override
    protected String getRestMethod() {
        return "POST";
    }

    public String getFeatureName() {
        return featureName;
    }

    public String getOptionName() {
        return optionName;
    }
}
