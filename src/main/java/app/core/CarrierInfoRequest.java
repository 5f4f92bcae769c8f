/*
 * Sends the destination number as a phoneNumber parameter in an HTTPS GET and turns the JSON reply
 * into a CarrierInfo placed in msg.obj, keeping the carrier name only when the protocol type is M.
 */
package app.core;

import android.os.Message;
import android.text.TextUtils;

import com.galvidex.common.messaging.HandleException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the carrier info of a destination number to check if mms messages can be sent to it.
 */
public class CarrierInfoRequest extends RestApiRequest {

    public CarrierInfoRequest(String phoneNumber) {
        super(2194, "/messages/mms/carrierInfo");
        DebugChecksBase.check(BuildFlags.debug && !TextUtils.isEmpty(phoneNumber), "Phone number is empty or null");
        addParam("phoneNumber", phoneNumber);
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

    @Override protected void handleResult(JSONObject response, Message msg) throws JSONException, HandleException {
        // optString gives an empty string, not null, when the key is missing, so protocolType is
        // never null here.
        String protocolType = response.optString("protocolType");
        String carrierName = null;
        // The match ignores case, so "m" counts too; for any other type carrierName stays null.
        if (!TextUtils.isEmpty(protocolType) && protocolType.equalsIgnoreCase("M")) {
            carrierName = response.optString("carrierName");
        }
        msg.obj = new CarrierInfo(protocolType, carrierName);
    }

    /**
     * Only the protocol type has a getter; the carrier name is stored but this class exposes no
     * way to read it.
     */
    public class CarrierInfo extends Request.RequestRef {

        private String protocolType;
        private String carrierName;

        public CarrierInfo(String protocolType, String carrierName) {
            this.protocolType = protocolType;
            this.carrierName = carrierName;
        }

        public String getProtocolType() {
            return protocolType;
        }
    }
}
