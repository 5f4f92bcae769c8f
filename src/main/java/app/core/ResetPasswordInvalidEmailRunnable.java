/*
 * Shows a message dialog with the invalid-email text, on the reset screen's fragment manager.
 */
package app.core;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.ResetPasswordActivity;

/**
 * Error 4202: the account's email address is not valid.
 */
public class ResetPasswordInvalidEmailRunnable implements Runnable {
    final ResetPasswordActivity activity;

    public ResetPasswordInvalidEmailRunnable(ResetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The message dialog gets null as its second argument and no tag, unlike the sending
        // dialog, which is shown under reset_password_sending_dialog.
        DialogHelper.showDialog(activity.getSupportFragmentManager(),
                DialogHelper.newMessageDialog(activity.getString(R.string.error_invalid_email), null), null);
    }
}
