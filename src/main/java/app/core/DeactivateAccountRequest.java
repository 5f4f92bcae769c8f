/*
 * Sends a POST with no body to the account deactivation endpoint. getPayload returns null and
 * handleResult does nothing, so dispatchResponse alone chooses between the error path and the
 * success path.
 */
package app.core;

import android.os.Message;

import com.galvidex.common.messaging.HandleException;

import org.json.JSONException;
import org.json.JSONObject;

public class DeactivateAccountRequest extends RestApiRequest
{
    public DeactivateAccountRequest() {
        super(2169, "/account/deactivate");
    }
    
    @Override
    protected String getScheme() {
        return "https";
    }
    
    @Override
    protected int getAuthLevel() {
        // Uses auth level 4, like the feature, subscription and auto-reply requests in this
        // package.
        return 4;
    }
    
    @Override
    protected String getRestMethod() {
        return "POST";
    }
    
    @Override
    protected JSONObject getPayload() throws JSONException {
        return null;
    }
    
    @Override
    protected void handleResult(final JSONObject jsonObject, final Message message) throws JSONException, HandleException {
    }
    
    @Override
    protected void dispatchResponse(final JSONObject jsonObject, final Message message) throws JSONException, HandleException {
        // Success depends only on the presence of the "success" key. handleResult is empty, so
        // message.obj is not set.
        if (!jsonObject.has("success")) {
            this.handleErrorResult(jsonObject, message);
        }
        else {
            this.handleResult(null, message);
        }
    }
}
