/*
 * Sends the udid and phone number as a JSON body in an HTTPS POST at auth level 2 and returns the
 * reservation time through msg.obj.
 */
package app.core;

import android.os.Message;

import com.galvidex.common.messaging.HandleException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reserves a phone number for the given device; the response carries the reservation time.
 */
public class ReserveNumberRequest extends RestApiRequest {

    private String phoneNumber;
    private String udid;

    public ReserveNumberRequest(String udid, String phoneNumber) {
        super(2177, "/account/phone/reserve");
        this.udid = udid;
        this.phoneNumber = phoneNumber;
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
        JSONObject body = new JSONObject();
        body.put("phoneNumber", phoneNumber);
        body.put("udid", udid);
        return body;
    }

    @Override
    protected void handleResult(JSONObject response, Message msg) throws JSONException, HandleException {
        // optLong falls back to 0 when reservationTime is missing or not numeric, and the value is
        // boxed to a Long in msg.obj.
        msg.obj = response.optLong("reservationTime", 0);
    }
}
