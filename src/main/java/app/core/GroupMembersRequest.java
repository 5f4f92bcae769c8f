/*
 * Asks the server for the members of several groups, through an authenticated HTTPS GET with auth
 * level 4 under code 2160. The keys of the constructor's map become the request body. The reply is
 * turned into a GroupLookupResult stored in message.obj. It holds GroupInfo objects built from the
 * "groups" object and the numbers from the "rejected" array. Group ids come from a second lookup
 * in the same map, so that map must still hold every number the server returns when the reply is
 * parsed.
 */
package app.core;

import android.os.Message;

import com.galvidex.common.messaging.HandleException;
import com.galvidex.textfree.call.beans.ContactAddressAndName;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupMembersRequest extends RestApiRequest {

    /**
     * Keys are group phone numbers with a leading "+", values are local group ids; parseGroups
     * adds "+" to each server key before looking it up here.
     */
    private Map<String, Long> groupIdsByNumber;

    public GroupMembersRequest(Map<String, Long> groupIdsByNumber) {
        super(2160, "/flagshipGroup/members");
        this.groupIdsByNumber = groupIdsByNumber;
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

    public boolean isAuthRequired() {
        return true;
    }

    @Override
    protected JSONObject getPayload() throws JSONException {
        JSONObject body = new JSONObject();

        JSONArray groupsIds = new JSONArray();
        // The array is attached before it is filled; the body keeps a reference to that same
        // array, so the numbers put in the loop below still end up in the payload.
        body.put("groupPhoneNumbers", groupsIds);

        // Only the numbers go to the server; the ids stay local and are read again in parseGroups.
        for (Map.Entry<String, Long> entry : groupIdsByNumber.entrySet()) {
            groupsIds.put(entry.getKey());
        }

        return body;
    }

    @Override
    protected void handleResult(JSONObject body, Message message) throws JSONException, HandleException {
        message.obj = handleResult(body);
    }

    private GroupLookupResult handleResult(JSONObject result) throws JSONException {
        List<GroupInfo> groups = null;
        // If "groups" is anything but a JSON object, such as JSON null, the result keeps a null
        // group list. "rejected" is required: a missing key throws JSONException and a non-array
        // value fails the cast.
        Object groupsObj = result.get("groups");
        if (groupsObj instanceof JSONObject) {
            JSONObject jsonGroups = (JSONObject) groupsObj;
            groups = parseGroups(jsonGroups);
        }
        JSONArray rejectedArray = (JSONArray) result.get("rejected");
        RejectedNumbers rejected = parseRejected(rejectedArray);

        return new GroupLookupResult(groups, rejected);
    }

    private RejectedNumbers parseRejected(JSONArray array) throws JSONException {
        // The "rejected" value is a pair of arrays: index 0 is read as accepted numbers, index 1
        // as rejected ones. getJSONArray throws JSONException if either one is missing.
        JSONArray acceptedArray = array.getJSONArray(0);
        List<String> acceptedNumbers = new ArrayList<>();
        for (int i = 0; i < acceptedArray.length(); i++) {
            acceptedNumbers.add(acceptedArray.getString(i));
        }
        JSONArray rejectedArray = array.getJSONArray(1);
        List<String> rejectedNumbers = new ArrayList<>();
        for (int i = 0; i < rejectedArray.length(); i++) {
            rejectedNumbers.add(rejectedArray.getString(i));
        }
        return new RejectedNumbers(acceptedNumbers, rejectedNumbers);
    }

    private List<GroupInfo> parseGroups(JSONObject groups) throws JSONException {
        List<GroupInfo> groupInfos = new ArrayList<>();
        Iterator<String> keys = groups.keys();
        while (keys.hasNext()) {
            // Extend by missing +
            String groupPhoneNumberPlus = keys.next();
            String groupPhoneNumber = "+" + groupPhoneNumberPlus;
            List<ContactAddressAndName> groupMembers = new ArrayList<>();
            GroupInfo groupInfo;
            JSONArray members = (JSONArray) groups.get(groupPhoneNumberPlus);

            for (int i = 0; i < members.length(); i++) {
                JSONObject contact = (JSONObject) members.get(i);
                // Member addresses get the same "+" prefix as group numbers, so an address "12345"
                // is stored as "+12345".
                groupMembers.add(new ContactAddressAndName("+" + contact.getString("address"), contact.getString("name")));
            }
            // Unboxing into a long throws NullPointerException when the prefixed number is not a
            // map key. For example, server key "123" is looked up as "+123".
            long groupId = groupIdsByNumber.get(groupPhoneNumber);
            groupInfo = new GroupInfo(groupPhoneNumber, groupId, groupMembers);
            groupInfos.add(groupInfo);
        }
        return groupInfos;
    }

    /**
     * GroupLookupResult and GroupInfo are inner classes, not static, so each instance keeps a
     * reference to the request that created it.
     */
    public class GroupLookupResult {
        private List<GroupInfo> groups;
        private RejectedNumbers rejected;

        public GroupLookupResult(List<GroupInfo> groups, RejectedNumbers rejected) {
            this.groups = groups;
            this.rejected = rejected;
        }

        public List<GroupInfo> getGroups() {
            return groups;
        }

        /**
         * Never null for a parsed result, because handleResult always builds a RejectedNumbers.
         */
        public List<String> getRejectedNumbers() {
            return rejected.getRejectedNumbers();
        }
    }

    public class GroupInfo {
        private String name;
        private long id;
        private List<ContactAddressAndName> members;

        public GroupInfo(String name, long id, List<ContactAddressAndName> members) {
            this.name = name;
            this.id = id;
            this.members = members;
        }

        public long getId() {
            return id;
        }

        public List<ContactAddressAndName> getMembers() {
            return members;
        }
    }

    /**
     * Both lists are kept, but GroupLookupResult only exposes the rejected one.
     */
    private class RejectedNumbers {
        private List<String> acceptedNumbers;
        private List<String> rejectedNumbers;

        public RejectedNumbers(List<String> accepted, List<String> rejected) {
            this.acceptedNumbers = accepted;
            this.rejectedNumbers = rejected;
        }

        public List<String> getRejectedNumbers() {
            return rejectedNumbers;
        }
    }
}
