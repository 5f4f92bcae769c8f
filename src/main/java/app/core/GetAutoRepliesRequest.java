/*
 * Fetches the account's auto-replies in the background and hands back the raw JSON array.
 */
package app.core;

import android.os.Message;

import com.galvidex.common.messaging.HandleException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAutoRepliesRequest extends RestApiRequest
{
    public GetAutoRepliesRequest() {
        super(2185, "/account/autoreplies");
        this.setBackground(true);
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
        // The array goes into message.obj unparsed. A missing or non-array autoreplies key throws
        // JSONException.
        message.obj = jsonObject.getJSONArray("autoreplies");
    }
}
