/*
 * Asks the server, through an https POST to /enum/checkPingerNetwork, about the given phone
 * numbers. getPayload sends the numbers as one JSON array. handleResult turns each returned entry
 * into a CheckedNetworkAddress, remapping its int status to a byte, and places the list in msg.obj
 * inside a CheckNetworkResult.
 */
package app.core;

import android.os.Message;

import com.galvidex.common.messaging.HandleException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckNetworkRequest extends RestApiRequest {

    /**
     * Must be non-null before getPayload runs, because that method iterates the list directly.
     */
    private List<String> phoneNumbers;

    protected CheckNetworkRequest() {
        super(2145, "/enum/checkPingerNetwork");
    }

    public CheckNetworkRequest(String phoneNumber) {
        this();
        // The field is always null right after this(), so this branch always builds a fresh list
        // holding the single number.
        if (phoneNumbers == null) {
            phoneNumbers = new ArrayList<>();
        }

        phoneNumbers.add(phoneNumber);
    }

    public CheckNetworkRequest(List<String> phoneNumbers) {
        this();
        // The caller's list is kept by reference, so later changes to it show up in the payload.
        this.phoneNumbers = phoneNumbers;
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
        JSONObject o = new JSONObject();

        JSONArray phoneNumbers = new JSONArray();
        // The array is attached before it is filled. JSONObject keeps the same array object, so
        // the later puts appear in o.
        o.put("phoneNumbers", phoneNumbers);

        for (String phoneNumber : this.phoneNumbers) {
            phoneNumbers.put(phoneNumber);
        }
        return o;

    }

    @Override
    protected void handleResult(JSONObject o, Message msg) throws JSONException, HandleException {
        JSONArray phoneNumbers = o.getJSONArray("phoneNumbers");

        // Sized to the response array, since one address is added per entry.
        List<CheckedNetworkAddress> addresses = new ArrayList<CheckedNetworkAddress>(phoneNumbers.length());
        for (int i = 0; i < phoneNumbers.length(); i++) {
            JSONObject sp = phoneNumbers.getJSONObject(i);
            // getString and getInt throw JSONException for a missing field, so one incomplete
            // entry fails the whole result.
            String phoneNumber = sp.getString("phoneNumber");
            String firstName = sp.getString("firstName");
            String lastName = sp.getString("lastName");
            String picUrl = sp.getString("picUrl");
            int inNetwork = sp.getInt("inNetwork");
            addresses.add(new CheckedNetworkAddress(phoneNumber, firstName, lastName, picUrl, inNetwork));
        }

        msg.obj = new CheckNetworkResult(addresses);
    }

    // ===============================================================================================
    // Result
    // ===============================================================================================

    public class CheckNetworkResult extends Request.RequestRef<CheckNetworkRequest> {

        private List<CheckedNetworkAddress> addresses;

        public CheckNetworkResult(List<CheckedNetworkAddress> addresses) {
            super();
            this.addresses = addresses;
        }

        public List<CheckedNetworkAddress> getAddresses() {
            return addresses;
        }
    }

    public class CheckedNetworkAddress {

        private String address;
        private String firstName;
        private String lastName;
        private String pictureUrl;
        private byte status;

        public CheckedNetworkAddress(String address, String firstName, String lastName, String pictureUrl,
                int status) {
            super();
            this.address = address;
            this.firstName = firstName;
            this.lastName = lastName;
            this.pictureUrl = pictureUrl;

            //Convert the status from int to byte
            switch (status) {
            case 0:
                this.status = 2;
                break;
            case 1:
                this.status = 4;
                break;
            case 2:
                this.status = 8;
                break;
            default:
                AssertHelper.check(BuildFlags.debug, "Invalid acme status: " + status + " for address = " + address);
            }
        }

        public String getAddress() {
            return address;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getPictureUrl() {
            return pictureUrl;
        }

        public String getFullName() {
            // The trim drops the joining space when either part is empty; for example, "Ann" and
            // "" give "Ann".
            return (firstName + " " + lastName).trim();
        }

        public byte getStatus() {
            return status;
        }

        @Override
        public String toString() {
            return "CheckedPingerAddress [address = " + address + ", firstName = " + firstName + ", lastName = " + lastName + ", pictureUrl = " + pictureUrl + ", status = " + status + "]";
        }
    }

}
