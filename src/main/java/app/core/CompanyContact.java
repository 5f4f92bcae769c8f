/*
 * Reads a contact address row from a Cursor, adding company name, company email, job title and one
 * extra company field to what the superclass reads.
 */
package app.core;

import android.database.Cursor;

/**
 * Concrete NonNativeContactAddress implementation holding contact company and job title info.
 */
public class CompanyContact extends NonNativeContactAddress {

    private String companyName, companyEmail, jobTitle, companyExtra;

    public CompanyContact(Cursor cursor) {
        super(cursor);
        // These fixed column indexes, 12 through 15, assume the cursor's projection puts the
        // company columns at exactly those positions after the superclass's columns.
        companyName = cursor.getString(12);
        companyEmail = cursor.getString(13);
        jobTitle = cursor.getString(14);
        companyExtra = cursor.getString(15);
    }

    @Override
    public String toString() {
        // Lists the inherited address and sync fields followed by the company fields, for logging
        // and debugging.
        return "CompanyContact{" +
                "address='" + address + '\'' +
                ", addressE164='" + addressE164 + '\'' +
                ", addressType=" + addressType +
                ", onnetStatus=" + onnetStatus +
                ", serverSyncState=" + serverSyncState +
                ", serverFirstName='" + serverFirstName + '\'' +
                ", serverLastName='" + serverLastName + '\'' +
                ", serverPictureUrl='" + serverPictureUrl + '\'' +
                ", addressLabel=" + addressLabel +
                ", isFavorite=" + isFavorite +
                ", pinnedPosition=" + pinnedPosition +
                ", checkedCarrierInfo='" + checkedCarrierInfo + '\'' +
                ", companyName='" + companyName + '\'' +
                ", companyEmail='" + companyEmail + '\'' +
                ", jobTitle='" + jobTitle + '\'' +
                '}';
    }
}
