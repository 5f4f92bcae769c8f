package com.galvidex.textfree.call.beans;

import android.os.Parcel;
import android.os.Parcelable;

import app.core.ContactAddressNameOnnetStatusCreator;

/**
 * A recipient with the on-network status of its address, as ContactAddressInfo keeps it.
 */
public class ContactAddressNameOnnetStatus extends ContactAddressAndName {

    public static final Parcelable.Creator<ContactAddressNameOnnetStatus> CREATOR = new ContactAddressNameOnnetStatusCreator();

    private byte onnetStatus;

    /**
     * Reads the parent's fields first, then the status, as writeToParcel writes them.
     */
    public ContactAddressNameOnnetStatus(Parcel in) {
        super(in);
        onnetStatus = in.readByte();
    }

    public byte getOnnetStatus() {
        return onnetStatus;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte(onnetStatus);
    }
}
