/*
 * Lookup task whose ContactAddressInfo result goes back to the calling activity as id, E.164
 * address and display name extras with RESULT_OK; the activity then finishes.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;

import com.galvidex.textfree.call.fragments.ContactsFragment;

/**
 * Background task that communicates to the results listener the contact we selected
 */
public class SelectContactResultTask extends AddressContactLookupTask {
    final ContactsFragment fragment;

    public SelectContactResultTask(ContactsFragment fragment, String ownerId) {
        // ownerId goes to the base lookup task; this class only handles the result.
        super(ownerId);
        this.fragment = fragment;
    }

    @Override
    protected void onPostExecute(final Object saveResult) {
        returnSelectedAddress((ContactAddressInfo) saveResult);
    }

    protected void returnSelectedAddress(final ContactAddressInfo selectedContact) {
        Intent resultIntent = new Intent();

        // getActivity is null once the fragment is detached; returning early skips the dereference
        // and drops the result.
        if (fragment.getActivity() == null) {
            // Fragment is detached. Do nothing.
            return;
        }

        resultIntent.putExtra("selected_address_id", selectedContact.getId());
        resultIntent.putExtra("selected_address", selectedContact.getAddressE164());
        resultIntent.putExtra("selected_name", selectedContact.getDisplayNameOrAddress());

        // setResult must come before finish for the caller to receive these extras.
        fragment.getActivity().setResult(Activity.RESULT_OK, resultIntent);
        fragment.getActivity().finish();
    }
}
