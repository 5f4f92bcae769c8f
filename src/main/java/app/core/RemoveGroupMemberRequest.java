package app.core;

import android.os.Message;

import com.galvidex.common.messaging.HandleException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web service call to remove a member from a group.
 */
public class RemoveGroupMemberRequest extends RestApiRequest {

    private long memberId;
    private final boolean notify;
    private String groupPhoneNumber;
    private final long expiry;

    public RemoveGroupMemberRequest(long userId, String groupPhoneNumber) {
        this(userId, groupPhoneNumber, false);
    }

    public RemoveGroupMemberRequest(long userId, String groupPhoneNumber, boolean notify) {
        // -1 is the expiry used when none is given. notify defaults to false one level up.
        this(userId, groupPhoneNumber, notify, -1);
    }

    public RemoveGroupMemberRequest(long userId, String groupPhoneNumber, boolean notify,
                                    long expiry) {
        super(2161, "/flagshipGroup/member");
        setBackground(true);
        this.groupPhoneNumber = groupPhoneNumber;
        this.memberId = userId;
        this.notify = notify;
        this.expiry = expiry;
    }

    public long getMemberId() {
        return memberId;
    }

    public long getExpiry() {
        return expiry;
    }

    public boolean isNotify() {
        return notify;
    }

    public String getGroupPhoneNumber() {
        return groupPhoneNumber;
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

    /**
     * Only the group number goes in the DELETE body. Member id, notify and expiry are held on the
     * request for its getters.
     */
    @Override
    protected JSONObject getPayload() throws JSONException {
        JSONObject request = new JSONObject();
        request.put("groupPhoneNumber", groupPhoneNumber);
        return request;
    }

    @Override
    protected void handleResult(JSONObject data, Message msg) throws JSONException, HandleException {
        // This was a successful request, if the "result" is
        // ok this should be processed successfully regardless of the
        // other values.
    }

    @Override
    protected void dispatchResponse(JSONObject data, Message msg) throws JSONException,
            HandleException {
        // The presence of "result", whatever its value, routes to the no-op handleResult and
        // skips the base handling entirely. Otherwise the base class decides.
        if (data.has("result")) {
            handleResult(data, msg);
        } else {
            super.dispatchResponse(data, msg);
        }
    }
}
