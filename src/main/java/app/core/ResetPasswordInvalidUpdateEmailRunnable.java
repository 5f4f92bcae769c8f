package app.core;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.ResetPasswordActivity;

/**
 * Errors 100 and 119 on the new recovery email: the email field shows the invalid-email error.
 */
public class ResetPasswordInvalidUpdateEmailRunnable implements Runnable {
    final ResetPasswordActivity activity;

    public ResetPasswordInvalidUpdateEmailRunnable(ResetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showFieldError(ResetPasswordActivity.getEmailField(activity), activity.getString(R.string.error_invalid_email));
    }
}
