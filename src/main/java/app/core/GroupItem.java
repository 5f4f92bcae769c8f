/*
 * Builds a contact-list row, either a group or a single address, from a cursor read by fixed
 * column positions, adding group membership data and a company name to the fields inherited from
 * ContactAddressInfo.
 */
package app.core;

import android.database.Cursor;
import android.text.TextUtils;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.app.TFApplication;

public class GroupItem extends ContactAddressInfo {
    public static final String SALESFORCE_SYNC_CUSTOM_ID = "salesforceSync";
    public static final String SALESFORCE_SYNC_MORE_CUSTOM_ID = "salesforceSyncMore";
    /**
     * Looked up from string resources at class initialization and used as the company label for
     * any row carrying a Salesforce id.
     */
    public static final String SALESFORCE = TFApplication.getTFApplication().getString(R.string.sales_force);

    protected String members;
    protected String groupMemberPics;
    protected int groupMembersCount;
    protected boolean groupActive;
    protected boolean isGroup;
    private String companyName;
    private String companyServerId;

    /**
     * The cursor must already sit on a row whose column order matches these indexes exactly; for
     * example column 4 feeds both address and addressE164, and column 1 the display name.
     */
    public GroupItem(Cursor data) {
        super();
        id = data.getLong(0);
        nativeContactId = data.getLong(5);
        displayNameOrAddress = data.getString(1);
        address = data.getString(4);
        addressE164 = data.getString(4);
        // A row without a name shows its E.164 address instead.
        if (displayNameOrAddress == null) {
            displayNameOrAddress = addressE164;
        }
        onnetStatus = (byte) data.getInt(11);
        addressType = (byte) data.getInt(8);
        addressLabel = (byte) data.getInt(9);
        customAddressLabel = data.getString(10);
        pictureUrl = data.getString(7);
        // Favorite only when the flag in column 12 is 1 and column 26 is below Integer.MAX_VALUE.
        isFavorite = data.getInt(12) == 1 && data.getInt(26) < Integer.MAX_VALUE;
        groupMembersCount = data.getInt(6);
        isGroup = data.getInt(13) == 1;
        members = data.getString(2);
        groupActive = data.getInt(14) == 1;
        groupMemberPics = data.getString(3);
        pinnedPosition = data.getInt(15);
        salesforceId = data.getString(21);
        contactType = (byte) data.getInt(22);
        // A non-empty Salesforce id replaces the company name from column 18 with the Salesforce
        // label.
        companyName = !TextUtils.isEmpty(salesforceId) ? GroupItem.SALESFORCE : data.getString(18);
        companyServerId = data.getString(19);
    }

    public int getGroupMembersCount() {
        return groupMembersCount;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public String getMembers() {
        return members;
    }

    public boolean isGroupActive() {
        return groupActive;
    }

    public String getGroupMemberPics() {
        return groupMemberPics;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCompanyServerId() {
        return companyServerId;
    }
}
