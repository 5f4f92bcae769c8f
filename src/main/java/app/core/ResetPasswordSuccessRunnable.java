package app.core;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.ResetPasswordActivity;

/**
 * Any success reply: the sending dialog is closed.
 */
public class ResetPasswordSuccessRunnable implements Runnable {
    final ResetPasswordActivity activity;

    public ResetPasswordSuccessRunnable(ResetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        DialogHelper.dismissDialog(activity.getSupportFragmentManager(), "reset_password_sending_dialog");
    }
}
