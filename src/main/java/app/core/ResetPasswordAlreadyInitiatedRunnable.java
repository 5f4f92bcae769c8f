package app.core;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.ResetPasswordActivity;

/**
 * Error 5: a reset was already started, so the link is already in the mailbox; the check-your-email dialog says so.
 */
public class ResetPasswordAlreadyInitiatedRunnable implements Runnable {
    final ResetPasswordActivity activity;

    public ResetPasswordAlreadyInitiatedRunnable(ResetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        DialogHelper.showDialog(activity.getSupportFragmentManager(),
                DialogHelper.newButtonDialog(activity.getString(R.string.reset_pass_check_email),
                        activity.getString(R.string.reset_pass_check_email_title), -1,
                        activity.getString(R.string.reset_pass_check_email_button_okay)),
                "check_email_dialog");
    }
}
