/*
 * Parcelable.Creator for ContactAddressNameOnnetStatus; the two interface methods forward to
 * public helpers, which either build one instance through its Parcel constructor or allocate an
 * array of the requested size.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.galvidex.textfree.call.beans.ContactAddressNameOnnetStatus;

public final class ContactAddressNameOnnetStatusCreator 
		implements Parcelable.Creator<ContactAddressNameOnnetStatus> { 

	@Override
	public ContactAddressNameOnnetStatus createFromParcel(Parcel in) { 				
			return readFromParcel(in); 
	} 

	@Override
	public ContactAddressNameOnnetStatus[] newArray(int size) { 
			return createArray(size); 
	}

  public ContactAddressNameOnnetStatus readFromParcel(Parcel in) { 
		return new ContactAddressNameOnnetStatus(in); 
  }

  /**
   * The returned array holds only null slots.
   */
  public ContactAddressNameOnnetStatus[] createArray(int size) {
          return new ContactAddressNameOnnetStatus[size];
  }
}
