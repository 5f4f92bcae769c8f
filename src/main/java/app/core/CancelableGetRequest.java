/*
 * Authenticated HTTPS GET at auth level 4 with no body; calling cancel() sets a flag that
 * shouldIncludeCallingCredit then reports.
 */
package app.core;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelableGetRequest extends BalanceRequest {

    /**
     * False until cancel() is called, and never reset in this class.
     */
    boolean cancelled;

    public CancelableGetRequest() {
        super(2097);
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

    public void cancel(){
        cancelled = true;
    }

    @Override
    protected boolean shouldIncludeCallingCredit() {
        return cancelled;
    }
}
