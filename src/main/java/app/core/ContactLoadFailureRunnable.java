/*
 * Handles a contact cursor that is null or empty. On the first load it shows the
 * issue_contact_details toast for a long duration. On every path it finishes the hosting activity.
 */
package app.core;

import android.widget.Toast;

import com.galvidex.ppa.R;

class ContactLoadFailureRunnable implements Runnable {

    final ContactDetailsFragment.ContactDetailsLoaderCallbacks loaderCallbacks;

    ContactLoadFailureRunnable(ContactDetailsFragment.ContactDetailsLoaderCallbacks loaderCallbacks) {
        this.loaderCallbacks = loaderCallbacks;
    }

    @Override
    public void run() {
        // A reload started by startLoader(true) has initialQuery false, so it closes the activity
        // without a toast.
        if (loaderCallbacks.initialQuery) {
            Toast.makeText(loaderCallbacks.fragment.getActivity(), R.string.issue_contact_details, Toast.LENGTH_LONG).show();
        }

        loaderCallbacks.fragment.getActivity().finish();
    }
}
