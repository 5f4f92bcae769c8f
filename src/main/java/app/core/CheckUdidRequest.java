/*
 * Asks whether a username is registered for this device udid. handleResult always puts a
 * UsernameCheckResult in msg.obj. Account details are filled in only when usernameFound is 1;
 * otherwise the object carries the false flag and default field values. UsernameCheckResult is a
 * mutable holder whose toString lists every field.
 */
package app.core;

import android.os.Message;

import com.galvidex.common.messaging.HandleException;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUdidRequest extends RestApiRequest {

    private String udid;

    public CheckUdidRequest(String udid) {
        super(1023, "/account/username/checkUdid");
        this.udid = udid;
    }

    @Override
    protected void handleResult(JSONObject obj, Message msg) throws JSONException, HandleException {
        UsernameCheckResult result = new UsernameCheckResult();
        // optInt returns 0 for a missing or non-numeric value, so any value other than 1 means not
        // found. For example, 2 gives false.
        result.setUsernameFound(obj.optInt("usernameFound") == 1 ? true : false);
        if (result.isUsernameFound()) {
            // Once a username is found, product and isSystemGeneratedUsername are required, and a
            // missing one throws JSONException. The other fields fall back to "" through optString
            // or to false through optInt.
            result.setProduct(obj.getString("product"));
            result.setUsername(obj.optString("username"));
            result.setRegisteredPhone(obj.optString("registeredPhone"));
            result.setAssignedPhone(obj.optString("assignedPhone"));
            result.setHasPassword(obj.optInt("hasPassword") == 1 ? true : false);
            result.setCountryCode(obj.optString("countryCode"));
            result.setEmail(obj.optString("email"));
            result.setSystemGeneratedUsername(obj.getInt("isSystemGeneratedUsername") == 1 ? true : false);
        }
        msg.obj = result;
    }

    @Override
    protected JSONObject getPayload() throws JSONException {
        JSONObject result = new JSONObject();
        result.put("udid", udid);

        return result;
    }

    @Override
    protected String getScheme() {
        return "https";
    }

    @Override
    protected int getAuthLevel() {
        // Level 2, which AuthorizedApiRequest logs as "application".
        return 2;
    }

    @Override
    protected String getRestMethod() {
        return "POST";
    }

    public class UsernameCheckResult {

        private boolean usernameFound;
        private boolean hasPassword;
        private boolean systemGeneratedUsername;
        private String username;
        private String registeredPhone;
        private String assignedPhone;
        private String product;
        private String countryCode;
        private String email;

        public boolean isUsernameFound() {
            return usernameFound;
        }

        public void setUsernameFound(boolean usernameFound) {
            this.usernameFound = usernameFound;
        }

        public void setHasPassword(boolean hasPassword) {
            this.hasPassword = hasPassword;
        }

        public boolean isSystemGeneratedUsername() {
            return systemGeneratedUsername;
        }

        public void setSystemGeneratedUsername(boolean systemGeneratedUsername) {
            this.systemGeneratedUsername = systemGeneratedUsername;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        /**
         * Returns the registeredPhone value.
         */
        public String getOwner() {
            return registeredPhone;
        }

        public void setRegisteredPhone(String registeredPhone) {
            this.registeredPhone = registeredPhone;
        }

        public String getAssignedPhone() {
            return assignedPhone;
        }

        public void setAssignedPhone(String assignedPhone) {
            this.assignedPhone = assignedPhone;
        }

        public String getProduct() {
            return product;
        }

        public void setProduct(String product) {
            this.product = product;
        }

        public void setCountryCode(String countryCode) {
            this.countryCode = countryCode;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        @Override
        public String toString() {

            // Includes every field, contact details among them, so any place this string is logged
            // exposes them.
            return "usernameFound:" + usernameFound
                    + " username:" + username
                    + " registeredPhone:" + registeredPhone
                    + " assignedPhone:" + assignedPhone
                    + " hasPassword:" + hasPassword
                    + " countryCode:" + countryCode
                    + " product:" + product
                    + " email:" + email
                    + " isSystemGeneratedUsername:" + systemGeneratedUsername;
        }
    }
}
