package com.galvidex.textfree.call.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.core.ContactAddressAndNameCreator;

/**
 * A recipient chosen for a conversation: its address with the name shown for it, and, when it
 * comes from the contacts, the contact's picture, address type and native contact id. Two
 * entries are equal when address and name are.
 */
public class ContactAddressAndName implements Parcelable {

    public static final Parcelable.Creator<ContactAddressAndName> CREATOR = new ContactAddressAndNameCreator();

    private String address;
    private String name;
    private String pictureUrl;
    private byte addressType;
    private long nativeContactId;

    public ContactAddressAndName(String address, String name) {
        this(address, name, null, (byte) 0, 0L);
    }

    public ContactAddressAndName(String address, String name, String pictureUrl, byte addressType, long nativeContactId) {
        this.address = address;
        this.name = name;
        this.pictureUrl = pictureUrl;
        this.addressType = addressType;
        this.nativeContactId = nativeContactId;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public ContactAddressAndName(Parcel in) {
        address = in.readString();
        name = in.readString();
        pictureUrl = in.readString();
        addressType = in.readByte();
        nativeContactId = in.readLong();
    }

    public String getAddress() {
        return address;
    }

    /**
     * The name as given, possibly empty.
     */
    public String getRawName() {
        return name;
    }

    /**
     * The name, or the address when there is none.
     */
    public String getName() {
        return TextUtils.isEmpty(name) ? address : name;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public byte getAddressType() {
        return addressType;
    }

    public long getNativeContactId() {
        return nativeContactId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeString(name);
        dest.writeString(pictureUrl);
        dest.writeByte(addressType);
        dest.writeLong(nativeContactId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ContactAddressAndName)) {
            return false;
        }
        ContactAddressAndName other = (ContactAddressAndName) o;
        return TextUtils.equals(address, other.address) && TextUtils.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        int result = address != null ? address.hashCode() : 0;
        return 31 * result + (name != null ? name.hashCode() : 0);
    }

    /**
     * The name shown for it: a group's members are listed by joining these (the notification's group title).
     */
    @Override
    public String toString() {
        return getName();
    }
}
