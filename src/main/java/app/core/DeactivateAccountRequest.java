package app.core;

import android.os.Message;

import com.galvidex.common.messaging.HandleException;

import org.json.JSONException;
import org.json.JSONObject;

public class DeactivateAccountRequest extends ApiRequest2
{
    public DeactivateAccountRequest() {
        super(2169, "/account/deactivate");
    }
    
    @Override
    protected String getProtocol() {
        return "https";
    }
    
    @Override
    protected int getMaxAttempts() {
        return 4;
    }
    
    @Override
    protected String getHttpMethod() {
        return "POST";
    }
    
    @Override
    protected JSONObject buildRequestBody() throws JSONException {
        return null;
    }
    
    @Override
    protected void parseResponse(final JSONObject jsonObject, final Message message) throws JSONException, HandleException {
    }
    
    @Override
    protected void handleResponse(final JSONObject jsonObject, final Message message) throws JSONException, HandleException {
        // Success depends only on the presence of the "success" key. parseResponse is empty, so
        // message.obj is not set.
        if (!jsonObject.has("success")) {
            this.parseError(jsonObject, message);
        }
        else {
            this.parseResponse(null, message);
        }
    }
}
