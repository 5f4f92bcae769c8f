/*
 * Contact address held outside the device's native contacts. It is loaded from a database cursor
 * row or built from server data, and toContentValues writes it back as a row of the contact
 * address table with the native ids cleared. The E.164 form goes through the phone number
 * formatter only on write, so the in-memory value stays as it was read or set.
 */
package app.core;

import android.content.ContentValues;
import android.database.Cursor;

public class NonNativeContactAddress
{
    protected String address;
    protected String addressE164;
    protected int addressType;
    protected int addressLabel;
    protected int isFavorite;
    protected int pinnedPosition;
    protected int onnetStatus;
    protected int serverSyncState;
    protected String serverFirstName;
    protected String serverLastName;
    protected String serverPictureUrl;
    protected String checkedCarrierInfo;

    /**
     * Reads columns by position, so the query's projection must list exactly these twelve columns
     * in this order: address, E.164 address, type, onnet status, sync state, first name, last
     * name, picture URL, label, favorite, pinned position and carrier info. Moving one column
     * shifts every value after it into the wrong field.
     */
    public NonNativeContactAddress(final Cursor cursor) {
        this.address = cursor.getString(0);
        this.addressE164 = cursor.getString(1);
        this.addressType = cursor.getInt(2);
        this.onnetStatus = cursor.getInt(3);
        this.serverSyncState = cursor.getInt(4);
        this.serverFirstName = cursor.getString(5);
        this.serverLastName = cursor.getString(6);
        this.serverPictureUrl = cursor.getString(7);
        this.addressLabel = cursor.getInt(8);
        this.isFavorite = cursor.getInt(9);
        this.pinnedPosition = cursor.getInt(10);
        this.checkedCarrierInfo = cursor.getString(11);
    }

    /**
     * Builds an address from server data with address type 1 and pinned position -1. Sync state,
     * label and favorite stay 0 and carrier info stays null.
     */
    public NonNativeContactAddress(final String address, final String addressE164, final String serverFirstName, final String serverLastName, final String serverPictureUrl, final int onnetStatus) {
        this.address = address;
        this.addressE164 = addressE164;
        this.serverFirstName = serverFirstName;
        this.serverLastName = serverLastName;
        this.serverPictureUrl = serverPictureUrl;
        this.onnetStatus = onnetStatus;
        this.addressType = 1;
        this.pinnedPosition = -1;
    }

    public ContentValues toContentValues() {
        final ContentValues contentValues = new ContentValues();
        contentValues.put(DatabaseSchema.ContactAddressTable.ContactAddressColumn.ADDRESS.getColumnName(), this.address);
        // Stores the formatted E.164 value, not the raw field.
        contentValues.put(DatabaseSchema.ContactAddressTable.ContactAddressColumn.ADDRESS_E164.getColumnName(), AppConfig.phoneNumberFormatter.formatE164(this.addressE164));
        contentValues.put(DatabaseSchema.ContactAddressTable.ContactAddressColumn.ADDRESS_TYPE.getColumnName(), this.addressType);
        contentValues.put(DatabaseSchema.ContactAddressTable.ContactAddressColumn.ONNET_STATUS.getColumnName(), this.onnetStatus);
        contentValues.put(DatabaseSchema.ContactAddressTable.ContactAddressColumn.SERVER_SYNC_STATE.getColumnName(), this.serverSyncState);
        contentValues.put(DatabaseSchema.ContactAddressTable.ContactAddressColumn.SERVER_FIRST_NAME.getColumnName(), this.serverFirstName);
        contentValues.put(DatabaseSchema.ContactAddressTable.ContactAddressColumn.SERVER_LAST_NAME.getColumnName(), this.serverLastName);
        contentValues.put(DatabaseSchema.ContactAddressTable.ContactAddressColumn.SERVER_PICTURE_URL.getColumnName(), this.serverPictureUrl);
        contentValues.put(DatabaseSchema.ContactAddressTable.ContactAddressColumn.ADDRESS_LABEL.getColumnName(), this.addressLabel);
        contentValues.put(DatabaseSchema.ContactAddressTable.ContactAddressColumn.IS_FAVORITE.getColumnName(), this.isFavorite);
        contentValues.put(DatabaseSchema.ContactAddressTable.ContactAddressColumn.PINNED_POSITION.getColumnName(), this.pinnedPosition);
        contentValues.put(DatabaseSchema.ContactAddressTable.ContactAddressColumn.CARRIER_INFO.getColumnName(), this.checkedCarrierInfo);
        // Both native id columns are written as NULL, so writing these values over an existing row
        // clears any link it had to a native contact.
        contentValues.putNull(DatabaseSchema.ContactAddressTable.ContactAddressColumn.NATIVE_ADDRESS_ID.getColumnName());
        contentValues.putNull(DatabaseSchema.ContactAddressTable.ContactAddressColumn.NATIVE_CONTACT_ID.getColumnName());
        return contentValues;
    }

    @Override
    public String toString() {
        // Prints names and the picture URL along with the address, so log output carries contact
        // details.
        return "NonNativeContactAddress{address='" + this.address + '\'' + ", addressE164='" + this.addressE164 + '\'' + ", addressType=" + this.addressType + ", onnetStatus=" + this.onnetStatus + ", serverSyncState=" + this.serverSyncState + ", serverFirstName='" + this.serverFirstName + '\'' + ", serverLastName='" + this.serverLastName + '\'' + ", serverPictureUrl='" + this.serverPictureUrl + '\'' + ", addressLabel=" + this.addressLabel + ", isFavorite=" + this.isFavorite + ", pinnedPosition=" + this.pinnedPosition + ", checkedCarrierInfo='" + this.checkedCarrierInfo + "}";
    }

    public String getAddress() {
        return this.address;
    }

    public String getAddressE164() {
        return this.addressE164;
    }

    public void setAddressE164(final String addressE164) {
        this.addressE164 = addressE164;
    }

    /**
     * Takes the stored integer flag rather than a boolean and writes it unchanged to the favorite
     * column.
     */
    public void setFavorite(final int isFavorite) {
        this.isFavorite = isFavorite;
    }

    public void setPinnedPosition(final int pinnedPosition) {
        this.pinnedPosition = pinnedPosition;
    }
}
