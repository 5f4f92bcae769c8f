/*
 * Builds an HTTPS POST to the phone-register path whose body is a JSON object holding only the
 * phone number. The superclass is given the request type and path.
 */
package app.core;

import android.os.Message;

import com.galvidex.common.messaging.HandleException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers a phone number with the account.
 */
public class PostPhoneRegisterRequest extends RestApiRequest {

    private String phoneNumber;

    public PostPhoneRegisterRequest(String phoneNumber) {
        super(2064, "/account/phone/register");
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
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
        JSONObject result = new JSONObject();
        result.put("phoneNumber", phoneNumber);
        return result;
    }

    /**
     * The body is empty, so nothing from the response is copied onto the message.
     */
    @Override
    protected void handleResult(JSONObject obj, Message msg) throws JSONException, HandleException {
    }
}
