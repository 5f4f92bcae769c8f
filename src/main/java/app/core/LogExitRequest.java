/*
 * Reports the session length when the app exits, posting durationSeconds with the app key and
 * device udid. Both are read from global singletons when getPayload runs. userId comes from the
 * TFService profile when logged in, and is the string "0" otherwise. The reply is ignored.
 */
package app.core;

import android.os.Message;

import com.galvidex.common.messaging.HandleException;
import com.galvidex.common.store.Preferences;
import com.galvidex.textfree.call.app.TFService;

import org.json.JSONException;
import org.json.JSONObject;

public class LogExitRequest extends RestApiRequest
{
    private int durationSeconds;

    public LogExitRequest(int durationSeconds)
    {
        super(1059, "/log/exit");

        this.durationSeconds = durationSeconds;
    }

    @Override
    protected void handleResult(JSONObject obj, Message msg) throws JSONException, HandleException {
    }

    @Override
    protected JSONObject getPayload() throws JSONException {
        JSONObject result = new JSONObject();
        result.put("durationSeconds", durationSeconds);
        result.put("appKey", AuthManager.getInstance().getAppKey());
        result.put("udid", Preferences.Device.Udid.get());

        // Login state is checked each time getPayload runs. The error report in ApiRequest calls
        // it again, so the two calls can record different users.
        if (TFService.getTFInstance().isLogged()) {
            result.put("userId", TFService.getTFInstance().getProfile().getUserId());
        } else {
            result.put("userId", "0");
        }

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
        return "POST";
    }

}
