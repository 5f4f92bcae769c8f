/*
 * Changes the account password by posting the old and new passwords, plus accountId and
 * validationToken when each is non-empty. Routing differs from ApiRequest: any reply without
 * "success" is treated as an error, and a successful reply yields an empty ChangePasswordResult.
 */
package app.core;

import android.os.Message;
import android.text.TextUtils;

import com.galvidex.common.messaging.HandleException;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordRequest extends RestApiRequest {

    private String oldPassword;
    private String newPassword;

    private String accountId;
    private String validationToken;

    public ChangePasswordRequest(String oldPassword, String newPassword) {
        super(1041, "/account/username/changePassword");
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
        setBackground(true);
    }

    @Override
    protected void dispatchResponse(JSONObject obj, Message msg) throws JSONException, HandleException {
        // Overrides the base routing, so a reply carrying "result" or "sysError" but no "success"
        // goes to handleErrorResult. For example, {"sysError":"x"} gets arg1 -6 rather than -7.
        if (!obj.has("success")) {
            handleErrorResult(obj, msg);
        } else {
            handleResult(obj, msg);
        }
    }

    @Override
    protected void handleResult(JSONObject obj, Message msg) throws JSONException, HandleException {
        // The reply body is ignored. The empty result object only signals success.
        ChangePasswordResult result = new ChangePasswordResult();
        msg.obj = result;
    }

    @Override
    protected JSONObject getPayload() throws JSONException {
        JSONObject result = new JSONObject();
        result.put("oldPassword", oldPassword);
        result.put("newPassword", newPassword);

        if (!TextUtils.isEmpty(accountId)) {
            result.put("accountId", accountId);
        }

        if (!TextUtils.isEmpty(validationToken)) {
            result.put("validationToken", validationToken);
        }

        return result;
    }

    @Override
    protected String getScheme() {
        return "https";
    }

    @Override
    protected int getAuthLevel() {
        // Uses level 2 only when both accountId and validationToken are non-empty, and level 4
        // otherwise.
        if (!TextUtils.isEmpty(accountId) && !TextUtils.isEmpty(validationToken)) {
            return 2;
        } else {
            return 4;
        }
    }

    @Override
    protected String getRestMethod() {
        return "POST";
    }

    public class ChangePasswordResult extends Request.RequestRef {

        public ChangePasswordResult() {
        }
    }
}
