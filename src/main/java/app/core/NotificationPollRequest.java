/*
 * Makes an authorized GET poll, with 30-second connect and read timeouts, against an endpoint URL
 * joined with a path. It asks whether new items exist and how long to wait. An empty body yields a
 * PollResult with no new items and a delay of 15. Otherwise the parsed JSON is passed to
 * dispatchResponse, and handleResult reads its new and delay fields into a PollResult in the
 * message.
 */
package app.core;

import android.os.Message;
import android.text.TextUtils;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.galvidex.common.messaging.HandleException;
import com.galvidex.common.store.Preferences;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationPollRequest extends AuthorizedApiRequest {
    private String path;
    private UrlHolder endpoint;

    public NotificationPollRequest(UrlHolder endpoint, String path) {
        super(1028);
        this.endpoint = endpoint;
        this.path = path;
        this.setConnectTimeout(30000);
        this.setReadTimeout(30000);
    }

    public void setSince(long since) {
        // -1 means no earlier poll time; the since parameter then carries
        // TimeFormatter.defaultDate in place of a formatted time.
        if(since != -1L) {
            this.addParam("since", TimeFormatter.formatDateTime(since));
        } else {
            this.addParam("since", TimeFormatter.defaultDate);
        }

    }

    protected String getHttpMethod() {
        return "GET";
    }

    protected String getRestMethod() {
        return "GET";
    }

    protected JSONObject getPayload() throws JSONException {
        return new JSONObject();
    }

    protected void parseResponse(String body, Message message) throws JSONException, HandleException {
        if(TextUtils.isEmpty(body)) {
            NotificationPollRequest.PollResult result = new NotificationPollRequest.PollResult();
            result.setNewItems(false);
            result.setDelay(15);
            message.obj = result;
        } else {
            JSONObject json = JSONObjectInstrumentation.init(body);
            this.dispatchResponse(json, message);
        }
    }

    protected void handleResult(JSONObject response, Message message) throws JSONException, HandleException {
        NotificationPollRequest.PollResult result = new NotificationPollRequest.PollResult();
        // getInt throws JSONException when new or delay is missing or not numeric. new counts only
        // when it is exactly 1, so a value of 2 reads as no new items.
        result.setNewItems(response.getInt("new") == 1);
        result.setDelay(response.getInt("delay"));
        message.obj = result;
    }

    protected String getBaseUrl() {
        return this.endpoint.getURL() + "/" + this.path;
    }

    protected int getAuthLevel() {
        return 1;
    }

    public boolean isAllowedInContext() {
        // Allowed in a restricted context only while the app state is not active.
        return !Preferences.State.isActive();
    }

    /**
     * Inner class, so each result keeps a reference to the request that made it; its setters are
     * package-private, so only this package fills it.
     */
    public class PollResult extends RequestRef {
        private boolean newItems;
        private int delay;

        public PollResult() {
            super();
        }

        public boolean getNewItems() {
            return this.newItems;
        }

        void setNewItems(boolean newItems) {
            this.newItems = newItems;
        }

        public int getDelay() {
            return this.delay;
        }

        void setDelay(int delay) {
            this.delay = delay;
        }
    }
}
