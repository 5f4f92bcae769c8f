/*
 * Sends a background DELETE to the auto-reply endpoint, naming the replies to remove. getPayload
 * turns the id list from the constructor into a JSON array. dispatchResponse treats any answer
 * that has a success key as done.
 */
package app.core;

import android.os.Message;

import com.galvidex.common.messaging.HandleException;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteAutoRepliesRequest extends RestApiRequest
{
    /**
     * Kept by reference and only read when getPayload runs.
     */
    private List<String> autoreplyIds;
    
    public DeleteAutoRepliesRequest(final List<String> autoreplyIds) {
        super(2187, "/account/autoreplies");
        this.autoreplyIds = autoreplyIds;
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
        return "DELETE";
    }
    
    @Override
    protected JSONObject getPayload() throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        final JSONArray value = new JSONArray();
        // Ids are copied in list order. An empty list sends an empty autoreplyIds array, and a
        // null list throws NullPointerException.
        final Iterator<String> iterator = this.autoreplyIds.iterator();
        while (iterator.hasNext()) {
            value.put((Object)iterator.next());
        }
        jsonObject.put("autoreplyIds", (Object)value);
        return jsonObject;
    }
    
    @Override
    protected void handleResult(final JSONObject jsonObject, final Message message) throws JSONException, HandleException {
    }
    
    @Override
    protected void dispatchResponse(final JSONObject jsonObject, final Message message) throws JSONException, HandleException {
        // Only the presence of "success" is checked, not its value. handleResult does nothing, so
        // message.obj is not set here.
        if (!jsonObject.has("success")) {
            this.handleErrorResult(jsonObject, message);
        }
        else {
            this.handleResult(null, message);
        }
    }
}
