/*
 * Lists up to three accounts that were authenticated on this device before. The constructor adds a
 * count=3 query parameter and marks the request as background. handleResult maps each entry of the
 * "accounts" array onto a ConversationRecord, using its fields as slots for account data, and
 * hands the list to the caller in an AccountsResult on msg.obj.
 */
package app.core;

import android.os.Message;

import com.galvidex.common.messaging.HandleException;
import com.galvidex.textfree.call.app.TFService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * API call to fetch the accounts that were authenticated on this device
 * before. Max count of results is limited to 3.
 */
public class GetPastAuthAccountsRequest extends RestApiRequest {

    public GetPastAuthAccountsRequest() {
        super(2196, "/device/pastAuthAccounts");
        DebugChecksBase.checkArgument(BuildFlags.DEBUG && !TFService.getTFInstance().isLogged(),
                "This web service cannot be used by authenticated user!");
        addParam("count", "3");
        setBackground(true);
    }

    @Override
    protected String getScheme() {
        return "https";
    }

    @Override
    protected int getAuthLevel() {
        return 2;
    }

    @Override
    protected String getRestMethod() {
        return "GET";
    }

    @Override
    protected JSONObject getPayload() throws JSONException {
        return null;
    }

    @Override
    protected void handleResult(JSONObject data, Message msg) throws JSONException,
            HandleException {
        JSONArray accounts = data.getJSONArray("accounts");
        if (accounts != null) {
            List<ConversationRecord> accountRecords = new ArrayList<ConversationRecord>();

            for (int i = 0; i < accounts.length(); i++) {
                JSONObject queryAccount = accounts.getJSONObject(i);
                ConversationRecord cr = new ConversationRecord();

                // The fields map as follows: accountId goes to the thread id, username to the
                // first name and the assigned phone number to the last name. The email address
                // goes to the picture URL, the isEmailBasedAccount flag to the message count and
                // dateTimeLastUsed to the picture local path. Readers of AccountsResult must use
                // the same mapping.
                cr.setThreadId(queryAccount.optLong("accountId"));
                cr.setFirstName(queryAccount.optString("username"));
                cr.setLastName(queryAccount.optString("assignedPhoneNumber"));
                cr.setPictureUrl(queryAccount.optString("emailAddress"));
                cr.setMessageCount(queryAccount.optInt("isEmailBasedAccount"));
                // Missing optional keys fall back to 0 or an empty string. dateTimeLastUsed,
                // however, is read with getString, so an entry without it throws JSONException and
                // aborts the whole parse.
                cr.setPictureLocalPath(queryAccount.getString("dateTimeLastUsed"));

                accountRecords.add(cr);
            }

            msg.obj = new AccountsResult(accountRecords);
        }
    }

    public class AccountsResult extends Request.RequestRef {
        private List<ConversationRecord> accounts;

        protected AccountsResult(List<ConversationRecord> accounts) {
            this.accounts = accounts;
        }

        public List<ConversationRecord> getAccounts() {
            return accounts;
        }
    }

}
