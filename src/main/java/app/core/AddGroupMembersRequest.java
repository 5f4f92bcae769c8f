package app.core;

import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.galvidex.common.messaging.HandleException;
import com.galvidex.textfree.call.beans.ContactAddressAndName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web service call to add new members to a group, based on the provided
 * addresses. After the call the rejected members will be sorted into
 * categories and can be accessed in the success path of the request result.
 * 
 */
public class AddGroupMembersRequest extends RestApiRequest {

    private long groupId;
    private String groupPhoneNumber;
    private List<ContactAddressAndName> contacts;
    /**
     * Filled while building the body and drained while parsing rejections. What remains are the
     * addresses that were not rejected.
     */
    private List<String> addedAddresses = new ArrayList<>();
    /**
     * Keyed by raw name, so two contacts sharing a name keep only the later address.
     */
    private Map<String, String> nameToAddress = new HashMap<>();
    private final boolean notify;

    public AddGroupMembersRequest(long groupId, String groupPhoneNumber,
                                  List<ContactAddressAndName> contacts, boolean notify) {
        super(2162, "/flagshipGroup/members/add");
        setBackground(true);
        this.groupId = groupId;
        this.groupPhoneNumber = groupPhoneNumber;
        this.contacts = contacts;
        this.notify = notify;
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
        // Builds the body and, as a side effect, records the sent addresses and names.
        // handleResult relies on those collections, so the body must be built before a response
        // is parsed.
        JSONObject requestObject = new JSONObject();

        requestObject.put("groupPhoneNumber", groupPhoneNumber);

        final JSONArray members = new JSONArray();
        for (ContactAddressAndName contact : contacts) {
            addedAddresses.add(contact.getAddress());

            // keep name to address mapping in case of address mismatch
            nameToAddress.put(contact.getRawName(), contact.getAddress());
            members.put(new JSONObject().put("address", contact.getAddress()).put(
                    "name", contact.getRawName()));
        }
        requestObject.put("members", members);

        return requestObject;
    }

    @Override
    protected void handleResult(JSONObject data, Message msg) throws JSONException,
            HandleException {
        // groupId, group number and notify pass straight through from the request.
        AddMembersResult result = new AddMembersResult(groupId, groupPhoneNumber, notify);
        // rejected data is formatted as an array of categories having an array
        // of failed addresses each
        final JSONArray rejected = data.getJSONArray("rejected");
        for (int i = 0; i < rejected.length(); i++) {
            List<Pair<String, String>> categoryFailures = new ArrayList<>();
            JSONArray failuresOfCategory = (JSONArray)rejected.get(i);
            // loop through failures of a given category
            for (int j = 0; j < failuresOfCategory.length(); j++) {
                JSONObject failure = (JSONObject)failuresOfCategory.get(j);

                final String address = failure.getString("address");
                // name is used to find the client side address when the
                // server returns an address that doesn't match it
                final String name = failure.optString("name", "");

                // remove server addresses from the list of added
                boolean successfullyRemoved = addedAddresses.remove(address);
                // List.remove drops only the first equal entry, so an address sent twice still
                // appears once in the unmatched list after one rejection.
                if (!successfullyRemoved && !TextUtils.isEmpty(name)) {
                    // if name is provided and address removal is not
                    // successful, then find client address and remove it based
                    // on name
                    final String clientAddress = nameToAddress.get(name);
                    // If the name was never sent, clientAddress is null and nothing is removed.
                    // The mismatch is logged either way.
                    successfullyRemoved = addedAddresses.remove(clientAddress);
                    // report the mismatch
                    AppLogger
                            .getInstance()
                            .severe("GroupMembersAdd: Server client address mismatch. "
                                            + "Cannot be removed: "
                                            + address
                                            + " We search for client address based on it's name: "
                                            + name + ", found: " + clientAddress + ". Success: "
                                            + successfullyRemoved);
                }

                // The server's address is recorded, not the client one. name is "" when the server
                // omits it.
                categoryFailures.add(new Pair<>(address, name));
            }

            // fill in categories
            switch (i) {
                // Only the first four categories are stored. Later ones still remove their
                // addresses from the list but are dropped. Categories the server does not return
                // leave their getters null.
                case 0:
                    result.setCategory0Failures(categoryFailures);
                    break;
                case 1:
                    result.setCategory1Failures(categoryFailures);
                    break;
                case 2:
                    result.setCategory2Failures(categoryFailures);
                    break;
                case 3:
                    result.setCategory3Failures(categoryFailures);
                    break;
                default:
                    break;
            }
        }

        // addresses which were not rejected
        result.setUnmatched(addedAddresses);

        msg.obj = result;
    }

    /**
     * Holds per-category rejections as (address, name) pairs, plus the addresses never rejected.
     */
    public class AddMembersResult extends Request.RequestRef<AddGroupMembersRequest> {

        private long groupId;
        private String groupPhoneNumber;
        // failures stored in 4 categories, as pairs of address and name
        private List<Pair<String, String>> category0Failures;
        private List<Pair<String, String>> category1Failures;
        private List<Pair<String, String>> category2Failures;
        private List<Pair<String, String>> category3Failures;
        private List<String> unmatched; // addresses which were not rejected
        private boolean notify;

        public AddMembersResult(long groupId, String groupPhoneNumber, boolean notify) {
            this.groupId = groupId;
            this.groupPhoneNumber = groupPhoneNumber;
            this.notify = notify;
        }

        public long getGroupId() {
            return groupId;
        }

        public String getGroupPhoneNumber() {
            return groupPhoneNumber;
        }

        public List<Pair<String, String>> getCategory0Failures() {
            return category0Failures;
        }

        public void setCategory0Failures(List<Pair<String, String>> category0Failures) {
            this.category0Failures = category0Failures;
        }

        public List<Pair<String, String>> getCategory1Failures() {
            return category1Failures;
        }

        public void setCategory1Failures(List<Pair<String, String>> category1Failures) {
            this.category1Failures = category1Failures;
        }

        public List<Pair<String, String>> getCategory2Failures() {
            return category2Failures;
        }

        public void setCategory2Failures(List<Pair<String, String>> category2Failures) {
            this.category2Failures = category2Failures;
        }

        public List<Pair<String, String>> getCategory3Failures() {
            return category3Failures;
        }

        public void setCategory3Failures(List<Pair<String, String>> category3Failures) {
            this.category3Failures = category3Failures;
        }

        public List<String> getUnmatched() {
            return unmatched;
        }

        public void setUnmatched(List<String> unmatched) {
            this.unmatched = unmatched;
        }

        public boolean isNotify() {
            return notify;
        }

    }

}
