/*
 * Closes the dialog shown under the tag reset_password_sending_dialog;
 * ResetPasswordSuccessRunnable extends this class without changes, so a change here also changes
 * the success path.
 */
package app.core;

import com.galvidex.textfree.call.activities.ResetPasswordActivity;

/**
 * Any error reply: the sending dialog is closed.
 */
public class ResetPasswordErrorRunnable implements Runnable {
    final ResetPasswordActivity activity;

    public ResetPasswordErrorRunnable(ResetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        DialogHelper.dismissDialog(activity.getSupportFragmentManager(), "reset_password_sending_dialog");
    }
}
