/*
 * Shows a long toast confirming that the contact was deleted, then closes the contact details
 * activity.
 */
package app.core;

import android.widget.Toast;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.ContactDetailsActivity;

public class ContactDeleteRunnable implements Runnable {
    final ContactDetailsActivity activity;

    public ContactDeleteRunnable(ContactDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Toast.makeText(activity, activity.getString(R.string.delete_contact_toast), Toast.LENGTH_LONG).show();
        // The toast is queued before finish(), so it still appears while the activity closes.
        activity.finish();
    }
}
