/*
 * Unpacks a combined response into one Message per wrapped RestApiRequest. Result entries are
 * paired with requests by index, each entry's status is checked and its body string parsed, and
 * that request handles and delivers its own message. A response without a result array goes to
 * handleFallback, which gives every request a generic error before the base fallback runs. This
 * class does not override handleError, and its no-argument form uses request type 1004.
 */
package app.core;

import android.os.Message;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.galvidex.common.messaging.HandleException;
import com.galvidex.common.messaging.InvalidResponseException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatchRequestAlt extends BatchBase {

    public BatchRequestAlt(List<RestApiRequest> requests, int requestType) {
        super(requests, requestType);
    }

    public BatchRequestAlt(int requestType) {
        this(new ArrayList<RestApiRequest>(), requestType);
    }

    public BatchRequestAlt() {
        this(1004);
    }

    @Override
    protected void handleResult(JSONObject response, Message dest)
            throws JSONException, HandleException {
        // Will process expected response format
        if (response.has("result")) {
            JSONArray arr = response.getJSONArray("result");
            List<Message> messages = new ArrayList<Message>(arr.length());
            dest.obj = messages; // Attach obj with an array of messages
            JSONObject res;

            // Result i belongs to requests.get(i). Extra results throw IndexOutOfBoundsException,
            // and missing ones leave the later requests with no message.
            for (int i = 0; i < arr.length(); i++) {
                RestApiRequest req = requests.get(i); // Obtain current request
                res = arr.getJSONObject(i); // Get response
                Message current = Message.obtain(); // Prepare message
                current.what = req.getRequestType(); // set requestType
                messages.add(current);
                // A missing httpResponseCode makes getInt throw JSONException, which propagates
                // out of handleResult and ends the loop.
                int retCode = res.getInt("httpResponseCode");
                try {
                    HttpStatusChecker.checkStatusCode(retCode);
                    // logging individual request results
                    res = JSONObjectInstrumentation.init(res.getString("body"));
                    if (req.shouldLogResponse()) {
                        AppLogger.getInstance().info(
                                MessageDescriptions
                                        .getWhatDescription(req.getRequestType()) + " Response: " + res);
                    }
                    req.handleResult(res, current); // Handle result
                } catch (InvalidResponseException e) {
                    // A failed status check skips parsing and logging and hands the exception to
                    // the request; its message is still delivered below.
                    req.handleError(e, current);
                }
                req.deliver(current);
            }
        } else {
            // Handle error
            handleFallback(response, dest);
        }
    }

    /**
     * Empty responses are ignored, and no message is produced for the wrapped requests.
     */
    @Override
    protected void handleEmpty(JSONObject response, Message dest)
            throws JSONException, HandleException {
    }

    @Override
    protected void handleFallback(JSONObject response, Message dest)
            throws JSONException, HandleException {
        // Runs before super.handleFallback, so each request's listener is told of the failure
        // ahead of the batch-level handling.
        for (RestApiRequest req : requests) {
            Message current = Message.obtain();
            current.what = req.getRequestType();
            req.handleError(new HandleException("Batch Issue !"), current);
            req.deliver(current);
        }
        super.handleFallback(response, dest);
    }

}
