/*
 * Builds a background HTTPS POST that asks the server to reset the password for a username, phone
 * number or email address. The payload sends the address, its type by wire name and the email
 * flag. The response's email address and password flag are wrapped in AddressInfo and placed in
 * the message's obj for the receiver.
 */
package app.core;

import android.os.Message;

import com.galvidex.common.messaging.HandleException;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordRequest extends RestApiRequest {
    /**
     * toString returns the wire name, and getPayload sends that as "addressType".
     */
    public enum AddressType {
        USERNAME("username"),
        PHONE_NO("phoneNumber"),
        EMAIL_ADDRESS("emailAddress");

        private String type;

        private AddressType(final String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return type;
        }
    }

    private String address;
    private AddressType addressType;
    private boolean sendEmail;

    public ResetPasswordRequest(String address, AddressType addrType, boolean sendEmail) {
        super(1057, "/account/resetPassword");

        this.address = address;
        this.addressType = addrType;
        this.sendEmail = sendEmail;
        setBackground(true);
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
        JSONObject result = new JSONObject();
        result.put("address", address);
        result.put("addressType", addressType.toString());
        // The flag goes out as the string "1" or "0", not as a JSON boolean.
        result.put("sendEmail", sendEmail ? "1" : "0");
        return result;
    }

    @Override
    protected void handleResult(JSONObject response, Message msg) throws JSONException, HandleException {
        // getString throws JSONException if either key is missing, so a partial response fails the
        // handling.
        String emailAddress = response.getString("emailAddress");
        String hasPassword = response.getString("hasPassword");
        // Boolean.valueOf is true only for "true" in any letter case; any other text, such as "1",
        // gives false.
        msg.obj = new AddressInfo(emailAddress, Boolean.valueOf(hasPassword));
    }

    public class AddressInfo extends Request.RequestRef {
        private String address;
        private boolean hasPassword;

        public AddressInfo(String address, boolean hasPassword) {
            this.address = address;
            this.hasPassword = hasPassword;
        }
    }
}
