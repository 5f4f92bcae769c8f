/*
 * Sends an https POST to /account/phone/changeNumber (request code 2208, auth level 4) carrying
 * the new number and an optional skipVerification flag. On success it hands back the number that
 * was requested.
 */
package app.core;

import android.os.Message;
import android.text.TextUtils;

import com.galvidex.common.messaging.HandleException;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePhoneNumberRequest extends RestApiRequest {

    /**
     * Kept after sending so handleResult can report it, since the response body is not read.
     */
    private String phoneNumber;
    private boolean skipVerification;

    public ChangePhoneNumberRequest(String phoneNumber) {
        super(2208, "/account/phone/changeNumber");
        //Phone number cannot be null/empty
        Assertions.check(BuildFlags.debug && !TextUtils.isEmpty(phoneNumber), "Phone number should not be empty!");

        this.phoneNumber = phoneNumber;
    }

    /**
     * The new number is taken without sending it a verification code.
     */
    public void setSkipVerification(boolean skipVerification) {
        this.skipVerification = skipVerification;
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
        return "POST";
    }

    @Override
    protected JSONObject getPayload() throws JSONException {

        JSONObject o = new JSONObject();

        o.put("phoneNumber", phoneNumber);
        // When false, the key is left out entirely rather than sent as false.
        if (skipVerification) {
            o.put("skipVerification", true);
        }

        return o;
    }

    @Override
    protected void handleResult(JSONObject o, Message msg) throws JSONException, HandleException {
        // The result echoes the number from the request, not anything in o.
        msg.obj = new ChangeNumberResult(phoneNumber);
    }

    /**
     * As a non-static inner class, each instance holds a reference to its enclosing request.
     */
    public class ChangeNumberResult {
        private String phoneNumber;
        public ChangeNumberResult(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }
        public String getPhoneNumber() {
            return phoneNumber;
        }
    }
}
