package app.core;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelableGetRequest extends BalanceRequest {

    /**
     * Set by cancel(); shouldIncludeCallingCredit returns this flag.
     */
    boolean cancelled;

    public CancelableGetRequest() {
        super(2097);
    }

    @Override
    protected String getProtocol() {
        return "https";
    }

    @Override
    protected int getMaxRetries() {
        return 4;
    }

    @Override
    protected String getHttpMethod() {
        return "GET";
    }

    @Override
    protected JSONObject buildBody() throws JSONException {
        return null;
    }

    /**
     * Only sets the flag; nothing else in this class changes.
     */
    public void cancel(){
        cancelled = true;
    }

    @Override
    protected boolean shouldIncludeCallingCredit() {
        return cancelled;
    }
}
