/*
 * Asks the server to delete voicemail greetings by id, sending the ids as a JSON array in the body
 * of a DELETE to the greetings path. The constructor marks the request as background, and a
 * successful reply puts no result on the message.
 */
package app.core;

import android.os.Message;

import com.galvidex.common.messaging.HandleException;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteGreetingsRequest extends RestApiRequest {

    private List<String> greetingIds;
    public DeleteGreetingsRequest(List<String> greetingIds) {
        super(2191, "/voice/voicemail/greetings");
        this.greetingIds = greetingIds;
        setBackground(true);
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
        final JSONObject object = new JSONObject();
        JSONArray ids = new JSONArray();

        // Ids are copied in list order, so an empty list sends an empty array.
        for (String greetId : greetingIds) {
            ids.put(greetId);
        }

        object.put("greetingIds", ids);
        return object;
    }

    @Override
    protected void handleResult(JSONObject json, Message msg) throws JSONException, HandleException {
    }
}
