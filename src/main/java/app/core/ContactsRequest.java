/*
 * Fetches the account's contacts with an https GET to /account/contacts, optionally limited by a
 * since parameter taken from the last stored fetch time. handleResult builds a ServerAddress for
 * each entry and stores the server's now time as the next since value. It then broadcasts that
 * time on the EventBus with what 2198 and sets a ContactsResult in msg.obj.
 */
package app.core;

import android.os.Message;
import android.text.TextUtils;

import com.galvidex.common.messaging.HandleException;
import com.galvidex.common.store.Preferences;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsRequest extends RestApiRequest {

    public ContactsRequest() {
        // The no-argument form resumes from the stored fetch time, which handleResult updates
        // after each successful response.
        this(Preferences.User.getLastContactsFetchTime());
    }

    public ContactsRequest(long since) {
        super(2060, "/account/contacts");
        applySince(since);
    }

    private void applySince(long timestamp) {
        // -1 means there is no previous time, so the request carries no since parameter.
        if (timestamp != -1) {
            addParam("since", TimeFormatter.formatDateTime(timestamp));
        }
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

    public boolean shouldUseCache() {
        return !Preferences.User.isCacheDisabled();
    }

    @Override
    protected JSONObject getPayload() throws JSONException {
        return null;
    }

    public boolean isSyncAllowed() {
        return true;
    }

    @Override
    protected void handleResult(JSONObject o, Message msg) throws JSONException, HandleException {
        // Parse the phone book
        JSONArray phoneNumbers = o.getJSONArray("phoneNumbers");

        // Parse addresses
        ArrayList<ServerAddress> addresses = new ArrayList<>();

        for (int i = 0; i < phoneNumbers.length(); i++) {
            JSONObject jo = phoneNumbers.getJSONObject(i);
            String address = jo.getString("phoneNumber");
            // Formatted once, then used as both the local and the canonical address of the
            // ServerAddress.
            address = AppConfig.PhoneNumberFormatter.format(address, (byte) 1);
            byte status = ServerAddress.parseStatus(jo.getString("status"));

            // optString yields an empty string, not null, for an absent name or picture.
            String firstName = jo.optString("firstName");
            String lastName = jo.optString("lastName");
            String pictureUrl = jo.optString("profilePictureUrl");

            ServerAddress sa = new ServerAddress(address, address, status, firstName, lastName, pictureUrl);
            addresses.add(sa);
        }

        // Store the timestamp
        String now = o.optString("now");
        long since = -1;
        try {
            // An empty or absent now stores -1, so the next default request sends no since
            // parameter.
            if (TextUtils.isEmpty(now)) {
                since = -1;
            } else {
                since = TimeFormatter.parseDateTime(now);
            }
            Preferences.User.setLastContactsFetchTime(since);

            // Broadcast the updated last timestamp
            Message timestampMsg = Message.obtain();
            timestampMsg.what = 2198;
            timestampMsg.obj = since;
            EventBus.getInstance().post(timestampMsg);
        } catch (ParseException e) {
            // On a parse failure the time is neither stored nor broadcast, and no result is set.
            throw new HandleException(e);
        }

        // Set the result object
        msg.obj = new ContactsResult(since, addresses);
    }

    public class ContactsResult {

        private List<ServerAddress> contacts;
        private long timestamp;

        public ContactsResult(long timestamp, List<ServerAddress> contacts) {
            this.timestamp = timestamp;
            this.contacts = contacts;
        }

        public List<ServerAddress> getContacts() {
            return contacts;
        }
    }
}
