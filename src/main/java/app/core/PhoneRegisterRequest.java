/*
 * Requests phone registration for the account and returns the phone number and validation state
 * from the answer. The constructor's requiresValidation flag is never sent to the server; it is
 * only exposed again through the response's isVerificationRequired.
 */
package app.core;

import android.os.Message;

import com.galvidex.common.messaging.HandleException;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneRegisterRequest extends RestApiRequest
{
    private boolean requiresValidation;
    
    public PhoneRegisterRequest(final boolean requiresValidation) {
        super(2065, "/account/phone/register");
        this.requiresValidation = requiresValidation;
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
    protected void handleResult(final JSONObject jsonObject, final Message message) throws JSONException, HandleException {
        // Both keys are required, and getString throws JSONException if either is missing.
        final String validationState = jsonObject.getString("validationState");
        final String phoneNumber = jsonObject.getString("phoneNumber");
        message.obj = new PhoneRegisterResponse(phoneNumber, validationState);
    }
    
    /**
     * Inner class, so each response reads the flag from the request that produced it.
     */
    public class PhoneRegisterResponse extends Request.RequestRef
    {
        private String validationState;
        private String phoneNumber;
        
        public PhoneRegisterResponse(final String phoneNumber, final String validationState) {
            this.phoneNumber = phoneNumber;
            this.validationState = validationState;
        }
        
        public String getValidationState() {
            return this.validationState;
        }
        
        public String getPhoneNumber() {
            return this.phoneNumber;
        }
        
        /**
         * Comes from the request's constructor argument, not from the server answer.
         */
        public boolean isVerificationRequired() {
            return PhoneRegisterRequest.this.requiresValidation;
        }
    }
}
