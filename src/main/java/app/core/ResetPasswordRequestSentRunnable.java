package app.core;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.ResetPasswordActivity;

/**
 * A reset link or a new recovery email was sent: the sending dialog shows until the reply comes.
 */
public class ResetPasswordRequestSentRunnable implements Runnable {
    final ResetPasswordActivity activity;

    public ResetPasswordRequestSentRunnable(ResetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        DialogHelper.showDialog(activity.getSupportFragmentManager(),
                DialogHelper.newMessageDialogFromResource(activity, R.string.sending), "reset_password_sending_dialog");
    }
}
