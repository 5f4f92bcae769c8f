/*
 * Uploads new and changed contacts with an https POST to /account/contacts and reads back the
 * server's entry for each number. getPayload writes each contact as a positional JSON array.
 * handleResult reads positional arrays back into ServerAddress objects, adds a '+' to non-empty
 * canonical numbers, and wraps them in a ContactsSyncResult.
 */
package app.core;

import android.os.Message;
import android.text.TextUtils;

import com.galvidex.common.messaging.HandleException;
import com.galvidex.common.store.Preferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsSyncRequest extends RestApiRequest {

    /**
     * List of contacts requested for sync.
     */
    private List<NamedContactEntry> newContacts;
    /**
     * May be null, like newContacts. A null list is sent as an empty array.
     */
    private List<NamedContactEntry> updatedContacts;

    public ContactsSyncRequest(List<NamedContactEntry> newContacts, List<NamedContactEntry> updatedContacts) {
        super(2048, "/account/contacts");
        Assertions.check(BuildFlags.debug && newContacts != updatedContacts, "Cannot POST the same lists or both new and update are NULL");
        this.newContacts = newContacts;
        this.updatedContacts = updatedContacts;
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

    public boolean shouldUseCache() {
        return !Preferences.User.isCacheDisabled();
    }

    @Override
    protected JSONObject getPayload() throws JSONException {
        JSONObject o = new JSONObject();
        JSONArray addArray = new JSONArray();
        // newContacts rows are [displayName, address, thumbnailUrl], while updatedContacts rows
        // have four entries: [nickname, name, address, thumbnailUrl]. Row length and order
        // therefore differ between the two keys.
        o.put("newContacts", addArray);
        if (newContacts != null) {
            for (NamedContactEntry contact : newContacts) {
                JSONArray contactArray = new JSONArray();
                addArray.put(contactArray);
                contactArray.put(contact.getDisplayName());
                contactArray.put(contact.getAddress());
                contactArray.put(contact.getThumbnailUrl());
            }
        }

        JSONArray updateArray = new JSONArray();
        if (updatedContacts != null) {
            for (NamedContactEntry contact : updatedContacts) {
                JSONArray contactArray = new JSONArray();
                updateArray.put(contactArray);
                contactArray.put(contact.getNickname());
                contactArray.put(contact.getName());
                contactArray.put(contact.getAddress());
                contactArray.put(contact.getThumbnailUrl());
            }
        }
        // Both keys are always present, even when a list is null.
        o.put("updatedContacts", updateArray);
        return o;
    }

    @Override
    protected void handleResult(JSONObject o, Message msg) throws JSONException, HandleException {
        // Parse the phone book
        JSONArray phoneNumbers = o.getJSONArray("phoneNumbers");
        List<ServerAddress> contacts = new ArrayList<ServerAddress>();

        for (int i = 0; i < phoneNumbers.length(); i++) {
            // Each row is positional: 0 local number, 1 canonical number, 2 status, 3 thumbnail
            // URL, 4 first name, 5 last name. The thumbnail comes before the names.
            JSONArray jc = phoneNumbers.getJSONArray(i);

            // Parse out attributes
            String localNumber = jc.getString(0);
            String cannonicalNumber = jc.getString(1);

            // For example, "12345" becomes "+12345", while an empty value becomes null.
            if (!TextUtils.isEmpty(cannonicalNumber)) {
                //Add the '+' at the beginning of each number
                cannonicalNumber = "+" + cannonicalNumber;
            } else {
                //Set the cannonical form to null
                cannonicalNumber = null;
            }

            byte status = ServerAddress.parseStatus(jc.getString(2));
            String firstName = jc.getString(4);
            String lastName = jc.getString(5);
            String thumbnailUrl = jc.getString(3);

            // A null canonical number is passed through when the server sent none.
            ServerAddress contact = new ServerAddress(localNumber, cannonicalNumber, status, firstName, lastName, thumbnailUrl);

            contacts.add(contact);

        }

        msg.obj = new ContactsSyncResult(contacts);
    }

    // ===============================================================================================
    // Result
    // ===============================================================================================

    public class ContactsSyncResult extends Request.RequestRef<ContactsSyncRequest> {

        private List<ServerAddress> contacts;

        public ContactsSyncResult(List<ServerAddress> contacts) {
            super();
            this.contacts = contacts;
        }

        public List<ServerAddress> getContacts() {
            return contacts;
        }
    }
}
