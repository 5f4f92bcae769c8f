/*
 * Posts debug information and the installation id to the server, either as a SIP trace upload or
 * as an email with an address and subject. The sipTrace flag picks the body shape in getPayload
 * and, in handleResult, tags the reply to a SIP trace request through msg.arg1.
 */
package app.core;

import android.os.Message;
import android.text.TextUtils;

import com.galvidex.common.messaging.HandleException;
import com.galvidex.common.store.Preferences;

import org.json.JSONException;
import org.json.JSONObject;

public class SendEmailDebugInfoRequest extends RestApiRequest {

    private String email;
    private String subject;
    private String debugInfo;
    private boolean sipTrace;

    public SendEmailDebugInfoRequest(String email, String subject, String debugInfo, boolean sipTrace) {
        super(2019, "/emailDebugInfo");
        this.email = email;
        this.subject = subject;
        this.debugInfo = debugInfo;
        this.sipTrace = sipTrace;
    }

    @Override
    protected String getScheme() {
        return "https";
    }

    @Override
    protected int getAuthLevel() {
        return 2;
    }

    @Override
    protected String getRestMethod() {
        return "POST";
    }

    @Override
    protected JSONObject getPayload() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("debugInfo", debugInfo);
        json.put("installationId", Preferences.General.Installation.getInstallationId());

        // A SIP trace sends sipTrace=1 and no email or subject. Otherwise the subject gets ": "
        // appended, so "Crash" becomes "Crash: ", while a null or empty subject is sent as "".
        if (sipTrace) {
            json.put("sipTrace", 1);
        } else {
            json.put("email", email);
            json.put("subject", TextUtils.isEmpty(subject) ? "" : subject + ": ");
        }

        return json;
    }

    @Override
    protected void handleResult(JSONObject data, Message msg)
            throws JSONException, HandleException {
        if (sipTrace) {
            // marks the response of a SIP trace request
            msg.arg1 = 2047;
        }

    }

}
