/*
 * Asks the server, with a bodiless background GET, whether the user may change the assigned phone
 * number. The raw integer "allowToChange" is returned in a PhoneChangeResult on msg.obj without
 * being interpreted.
 */
package app.core;

import android.os.Message;

import com.galvidex.common.messaging.HandleException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used to verify if a user can change the assigned phone number
 */
public class VerifyPhoneChangeRequest extends RestApiRequest {

    public VerifyPhoneChangeRequest() {
        super(2207, "/account/phone/verifyChange");
        setBackground(true);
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

    @Override
    protected void handleResult(JSONObject data, Message msg) throws JSONException, HandleException {
        // getInt throws JSONException when the key is missing or cannot be read as a number, so no
        // result object is set in that case.
        int allowToChange = data.getInt("allowToChange");

        PhoneChangeResult result = new PhoneChangeResult(allowToChange);
        msg.obj = result;
    }

    public class PhoneChangeResult {

        private int allowToChange;

        public PhoneChangeResult(int allowToChange) {
            this.allowToChange = allowToChange;
        }

        public int getAllowToChange() {
            return allowToChange;
        }
    }
}
