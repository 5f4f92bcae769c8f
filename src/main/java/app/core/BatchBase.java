package app.core;

import android.os.Message;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.galvidex.common.messaging.HandleException;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends several RestApiRequest calls in one request to /batch. Each entry carries the request's rest
 * method, name, parameters and body; the reply's "result" array answers them by position.
 */
public abstract class BatchBase extends RestApiRequest {
    protected List<RestApiRequest> requests;

    public BatchBase(List<RestApiRequest> requests, int requestType) {
        super(requestType, "/batch");
        this.requests = requests;
    }

    public void addRequests(RestApiRequest[] newRequests) {
        requests.addAll(Arrays.asList(newRequests));
    }

    @Override
    protected String getScheme() {
        return "https";
    }

    @Override
    protected String getRestMethod() {
        return "POST";
    }

    /**
     * The batch needs every level one of its requests needs.
     */
    @Override
    protected int getAuthLevel() {
        int level = 0;
        for (RestApiRequest request : requests) {
            level |= request.getAuthLevel();
        }
        return level;
    }

    @Override
    protected JSONObject getPayload() throws JSONException {
        JSONArray entries = new JSONArray();
        for (RestApiRequest request : requests) {
            JSONObject entry = new JSONObject();
            entry.put("method", request.getRestMethod());
            entry.put("path", request.getName());
            JSONObject params = new JSONObject();
            for (String key : request.getParams().keySet()) {
                params.put(key, request.getParams().get(key));
            }
            entry.put("params", params);
            JSONObject body = request.getPayload();
            if (body != null) {
                entry.put("body", JSONObjectInstrumentation.toString(body));
            }
            entries.put(entry);
        }
        JSONObject payload = new JSONObject();
        payload.put("requests", entries);
        return payload;
    }

    /**
     * The whole reply goes to handleResult when it holds "result", to handleEmpty when it holds
     * nothing, and to handleFallback otherwise.
     */
    @Override
    protected void dispatchResponse(JSONObject obj, Message msg) throws JSONException, HandleException {
        if (obj.has("result")) {
            handleResult(obj, msg);
        } else if (obj.length() == 0) {
            handleEmpty(obj, msg);
        } else {
            handleFallback(obj, msg);
        }
    }

    protected abstract void handleEmpty(JSONObject response, Message dest) throws JSONException, HandleException;

    /**
     * A reply without results is an error reply of the batch itself.
     */
    protected void handleFallback(JSONObject response, Message dest) throws JSONException, HandleException {
        if (response.has("sysError")) {
            handleSysError(response, dest);
        } else {
            handleErrorResult(response, dest);
        }
    }
}
