/*
 * Splits one combined server response into per-request messages. Entries of the result array are
 * paired with the wrapped RestApiRequest list by position, and each entry's status code and body
 * are checked, logged, handled and delivered by its own request. When the response has no result
 * array, or the whole call fails, every wrapped request gets its own error message and is
 * delivered before the BatchBase handling of the batch message runs. The list of Message objects
 * is stored on the batch's destination message, one entry per answered request.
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

/**
 * Sends several RestApiRequest calls as one request; the default type is 1003.
 */
public class BatchRequest extends BatchBase {
    public BatchRequest(List<RestApiRequest> requests, int requestType) {
        super(requests, requestType);
    }

    public BatchRequest(List<RestApiRequest> requests) {
        this(requests, 1003);
    }

    public BatchRequest(int requestType) {
        this(new ArrayList<RestApiRequest>(), requestType);
    }

    public BatchRequest() {
        this(1003);
    }

    @Override
    protected void handleResult(JSONObject response, Message dest)
            throws JSONException, HandleException {
        // Will process expected response format
        if (response.has("result")) {
            JSONArray arr = response.getJSONArray("result");
            List<Message> messages = new ArrayList<Message>(arr.length());
            dest.obj = messages; // Set messages
            JSONObject res;

            // Pairing is positional, so result i belongs to requests.get(i) and the server must
            // answer in send order. A result array longer than the request list throws
            // IndexOutOfBoundsException, and a shorter one leaves the trailing requests with no
            // delivered message.
            for (int i = 0; i < arr.length(); i++) {
                RestApiRequest req = requests.get(i); // Get current request
                res = arr.getJSONObject(i); // Current result
                Message current = Message.obtain(); // Obtain message
                current.what = req.getRequestType();
                messages.add(current);
                // If the entry has no httpResponseCode, getInt throws JSONException, which leaves
                // handleResult and stops the loop.
                int retCode = res.getInt("httpResponseCode");
                try {
                    // If this check throws InvalidResponseException, the body is neither parsed
                    // nor logged, and the request's own handleError fills the message instead.
                    HttpStatusChecker.checkStatusCode(retCode);
                    // logging individual request results
                    res = JSONObjectInstrumentation.init(res.getString("body"));
                    if (req.shouldLogResponse()) {
                        AppLogger.getInstance().info(
                                MessageDescriptions
                                        .getWhatDescription(req.getRequestType()) + " Response: " + res);
                    }
                    req.handleResult(res, current); // Store the result
                } catch (InvalidResponseException e) {
                    req.handleError(e, current);
                }
                // Delivery happens on both the success path and the InvalidResponseException path,
                // so each processed entry yields exactly one delivered message.
                req.deliver(current); // Deliver created message
            }
        } else {
            // Handle error
            handleFallback(response, dest);
        }
    }

    /**
     * An empty response does nothing here: neither dest nor the wrapped requests are touched.
     */
    @Override
    protected void handleEmpty(JSONObject response, Message dest)
            throws JSONException, HandleException {
    }

    @Override
    protected void handleError(Throwable e, Message dest) {
        // Each wrapped request gets a fresh Message tagged with its own request type, so the
        // listeners of the individual calls learn of the failure before BatchBase handles the
        // batch message.
        for (RestApiRequest req : requests) {
            Message current = Message.obtain();
            current.what = req.getRequestType();
            req.handleError(e, current);
            req.deliver(current);
        }
        super.handleError(e, dest);
    }

    @Override
    protected void handleFallback(JSONObject response, Message dest)
            throws JSONException, HandleException {
        for (RestApiRequest req : requests) {
            Message current = Message.obtain();
            current.what = req.getRequestType();
            // Every request receives the same generic HandleException, because this response
            // carries no per-request result to report.
            req.handleError(new HandleException("Batch Issue !"), current);
            req.deliver(current);
        }
        super.handleFallback(response, dest);
    }

}
