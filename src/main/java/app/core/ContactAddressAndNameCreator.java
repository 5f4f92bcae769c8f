/*
 * Implements Android's Parcelable.Creator for ContactAddressAndName; createFromParcel and newArray
 * forward to the public readFromParcel and createArray, so the same logic can also be called
 * directly.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.galvidex.textfree.call.beans.ContactAddressAndName;

public final class ContactAddressAndNameCreator 
		implements Parcelable.Creator<ContactAddressAndName>  { 

    @Override
	public ContactAddressAndName createFromParcel(Parcel in) { 
			return readFromParcel(in); 
	} 

    @Override
	public ContactAddressAndName[] newArray(int size) { 
			return createArray(size); 
	}

    public ContactAddressAndName readFromParcel(Parcel in) { 
		return new ContactAddressAndName(in); 
  }

  /**
   * Every slot of the returned array starts null.
   */
  public ContactAddressAndName[] createArray(int size) {
          return new ContactAddressAndName[size];
  }
}
