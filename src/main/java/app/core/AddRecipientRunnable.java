/*
 * Adds one looked-up contact to the new message fragment's recipients. Selections are keyed by
 * contact id. A contact that is already chosen is ignored, and a contact past the group limit gets
 * a dialog instead. Otherwise the entry is stored and reported through onItemSelected.
 */
package app.core;

import android.text.TextUtils;

import com.galvidex.textfree.call.beans.ContactAddressAndName;
import com.galvidex.textfree.call.fragments.NewMessageFragment;

public class AddRecipientRunnable implements Runnable {
	final NewMessageFragment fragment;
	final ContactAddressInfo contact;
	
	public AddRecipientRunnable(NewMessageFragment fragment, ContactAddressInfo contact) {
		this.fragment = fragment;
		this.contact = contact;
	}
	@Override
	public void run() {
        String digit = contact.getDisplayNameOrAddress();
        String addressE164 = contact.getAddressE164();
        // An empty or null display name falls back to the E.164 address, so a nameless contact is
        // labelled by its address.
        if (TextUtils.isEmpty(digit))
        	digit = addressE164;
        
        ContactAddressAndName contactAddressAndName = new ContactAddressAndName(
        		addressE164, digit,
                contact.getPictureUrl(),
                contact.getAddressType(), contact.getNativeContactId());
        
        long id = contact.getId();
        // A contact that is already present is ignored without any message.
        if (fragment.contactIdNameSparseArray.indexOfKey(id) >= 0) {
            return;
        }
        // The size check runs before put, so at most 29 recipients are held; the 30th distinct
        // contact gets the dialog instead.
        if (fragment.contactIdNameSparseArray.size() >= 29) {
            DialogHelper.newMessageDialog(
            		fragment.getString(com.galvidex.ppa.R.string.too_many_group_members), null)
            		.show(fragment.getActivity().getSupportFragmentManager(), null);
            return;
        }
        fragment.contactIdNameSparseArray.put(id, contactAddressAndName);
        fragment.onItemSelected(contactAddressAndName, 
        		fragment.getArguments().getString("contact_or_group_picture_url"));
	}
}
