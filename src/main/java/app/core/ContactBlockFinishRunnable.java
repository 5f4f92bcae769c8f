/*
 * Runs after a contact-block request finishes. It hides the loading dialog, then either shows a
 * no-connection error dialog or closes the contact details activity.
 */
package app.core;

import android.os.Message;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.ContactDetailsActivity;

public class ContactBlockFinishRunnable implements Runnable {

    final ContactDetailsActivity activity;
    final Message message;

    public ContactBlockFinishRunnable(ContactDetailsActivity activity, Message message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        // The dialog is hidden first on both paths, so it never stays up behind the error dialog
        // or lingers while the activity finishes.
        activity.setLoadingDialogVisible(false);

        // Only an I/O error keeps the activity open, so the user can retry. Every other result,
        // including other failures, finishes it.
        if (MessageDescriptions.isIOError(message)) {
            DialogHelper.showDialog(activity.getSupportFragmentManager(),
                    DialogHelper.newMessageDialog(activity.getString(R.string.error_blocking_contact_without_internet), null), null);
        } else {
            activity.finish();
        }
    }
}
