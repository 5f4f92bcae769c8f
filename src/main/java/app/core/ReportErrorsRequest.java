package app.core;

import android.os.Message;

import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;
import com.galvidex.common.messaging.HandleException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This request is built to be sent multiple times until the error sending has
 * finished. Entries are added to the request until its body exceeds MAX_SIZE
 * bytes. After the request succeeds, the latest id of the sent errors is
 * returned in the success result, which can be used to limit the set of log
 * locally.
 */
public class ReportErrorsRequest extends RestApiRequest {

    /**
     * Byte limit on the serialized error array, checked before each entry is added.
     */
    private static final int MAX_SIZE = 100000;

    private List<ConversationSummary> entries;
    private List<ConversationSummary> sentEntries;

    public ReportErrorsRequest(List<ConversationSummary> errorEntries) {
        super(2111, "/log/reportErrors");
        this.entries = errorEntries;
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
        return "POST";
    }

    @Override
    protected JSONObject getPayload() throws JSONException {
        JSONObject requestObject = new JSONObject();

        JSONArray errorReports = new JSONArray();
        // Rebuilt on every body build, so handleResult always sees the entries of the latest
        // send.
        sentEntries = new ArrayList<ConversationSummary>();

        // create an object for each error and add them to the array
        for (ConversationSummary errorEntry : entries) {
            // The size check runs before adding, so one entry can push the body past the limit. At
            // 99,900 bytes, a 2,000-byte entry is still added, giving about 101,900. Entries after
            // the break stay unsent.
            if (isOversized((!(errorReports instanceof JSONArray)
                    ? errorReports.toString()
                    : JSONArrayInstrumentation.toString(errorReports)))) {
                break;
            }

            JSONObject reportEntry = new JSONObject();
            reportEntry.put("utc_date", errorEntry.getDisplayId());
            reportEntry.put("errorName", errorEntry.getTitle());
            // errorCode and operation are added only when present.
            if (errorEntry.hasUnread()) {
                reportEntry.put("errorCode", errorEntry.getUnreadCount());
            }
            reportEntry.put("errorMessage", errorEntry.getSubtitle());
            if (errorEntry.hasNote()) {
                reportEntry.put("operation", errorEntry.getNote());
            }
            reportEntry.put("parameters", errorEntry.getDetail());
            reportEntry.put("body", errorEntry.getCategory());
            reportEntry.put("version", errorEntry.getSubcategory());

            errorReports.put(reportEntry);
            sentEntries.add(errorEntry);
        }

        // errorReport is the name of the array
        requestObject.put("errorReport", errorReports);

        return requestObject;
    }

    private boolean isOversized(String jsonArray) {
        return (jsonArray.getBytes().length > MAX_SIZE);
    }

    @Override
    protected void dispatchResponse(JSONObject data, Message msg) throws JSONException,
            HandleException {
        // Only the presence of "success" counts, not its value. Anything else goes to handleErrorResult.
        if (data.has("success")) {
            handleResult(data, msg);
        } else {
            handleErrorResult(data, msg);
        }
    }

    @Override
    protected void handleResult(JSONObject data, Message msg) throws JSONException,
            HandleException {
        msg.obj = findLatestTimestamp(sentEntries);
    }

    /**
     * Returns the largest id among the sent entries. With none sent, or all ids at or below zero,
     * it returns 0.
     */
    protected ReportErrorsResult findLatestTimestamp(List<ConversationSummary> errorsSent) {
        long latestId = 0;
        for (ConversationSummary error : errorsSent) {
            if (error.getId() > latestId) {
                latestId = error.getId();
            }
        }

        return new ReportErrorsResult(latestId);
    }

    public class ReportErrorsResult extends Request.RequestRef<ReportErrorsRequest> {

        private long timestamp;

        public ReportErrorsResult(long timestamp) {
            this.timestamp = timestamp;
        }

        public long getTimestamp() {
            return timestamp;
        }

    }

}
