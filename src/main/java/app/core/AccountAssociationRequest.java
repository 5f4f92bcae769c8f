/*
 * Builds a background REST call that looks up the account matching a given username, phone number
 * or email address. The caller passes the address and its AddressType, getPayload sends both, and
 * handleResult turns the JSON answer into an AccountAssociationResponse in message.obj. That
 * response carries the account's identity fields and two association flags.
 */
package app.core;

import android.os.Message;

import com.galvidex.common.messaging.HandleException;
import com.galvidex.textfree.call.app.TFService;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountAssociationRequest extends RestApiRequest
{
    private String address;
    private AddressType addressType;
    
    public AccountAssociationRequest(final String address, final AddressType addressType) {
        super(2197, "/account/association");
        DebugChecksBase.checkArgument(BuildFlags.DEBUG && !TFService.getTFInstance().isLogged(), "This web service cannot be used by authenticated user!");
        this.address = address;
        this.addressType = addressType;
        this.setBackground(true);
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
        return "GET";
    }
    
    @Override
    protected JSONObject getPayload() throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("address", (Object)this.address);
        // The type is sent by its wire name from toString, not the constant name, so PHONE_NO goes
        // out as "assignedPhoneNumber". A null addressType throws NullPointerException here.
        jsonObject.put("addressType", (Object)this.addressType.toString());
        return jsonObject;
    }
    
    @Override
    protected void handleResult(final JSONObject jsonObject, final Message message) throws JSONException, HandleException {
        // A missing accountId becomes 0 and missing text fields become empty strings through the
        // opt getters. The two flags use getInt, so a missing or non-numeric one throws
        // JSONException. Only exactly 1 counts as true, so 0 and 2 both give false. Email is
        // passed before username, matching the constructor's parameter order.
        message.obj = new AccountAssociationResponse(jsonObject.optLong("accountId"), jsonObject.optString("emailAddress"), jsonObject.optString("username"), jsonObject.optString("assignedPhoneNumber"), jsonObject.getInt("isDeviceAssociated") == 1, jsonObject.getInt("isAccountAssociatedToDevice") == 1);
    }
    
    /**
     * Each constant carries the JSON field name that getPayload sends for that kind of address.
     */
    public enum AddressType
    {
        USERNAME("username"), 
        PHONE_NO("assignedPhoneNumber"), 
        EMAIL_ADDRESS("emailAddress");
        
        private String type;
        
        private AddressType(final String type) {
            this.type = type;
        }
        
        @Override
        public String toString() {
            return this.type;
        }
    }
    
    /**
     * Inner, non-static class, so each response keeps a reference to the request that built it.
     * Its fields are set once in the constructor and only read afterwards.
     */
    public class AccountAssociationResponse extends Request.RequestRef
    {
        private long accountId;
        private String username;
        private String emailAddress;
        private String assignedPhoneNumber;
        private boolean isDeviceAssociated;
        private boolean isAccountAssociatedToDevice;
        
        protected AccountAssociationResponse(final long accountId, final String emailAddress, final String username, final String assignedPhoneNumber, final boolean isDeviceAssociated, final boolean isAccountAssociatedToDevice) {
            this.accountId = accountId;
            this.emailAddress = emailAddress;
            this.username = username;
            this.assignedPhoneNumber = assignedPhoneNumber;
            this.isDeviceAssociated = isDeviceAssociated;
            this.isAccountAssociatedToDevice = isAccountAssociatedToDevice;
        }
        
        public long getAccountId() {
            return this.accountId;
        }
        
        public String getEmailAddress() {
            return this.emailAddress;
        }
        
        public boolean isDeviceAssociated() {
            return this.isDeviceAssociated;
        }
        
        public boolean isAccountAssociatedToDevice() {
            return this.isAccountAssociatedToDevice;
        }
    }
}
