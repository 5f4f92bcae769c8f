package app.core;

import com.galvidex.textfree.call.activities.ResetPasswordActivity;

/**
 * Any success reply: the sending dialog is closed.
 */
public class ResetPasswordSuccessRunnable extends ResetPasswordErrorRunnable {

    public ResetPasswordSuccessRunnable(ResetPasswordActivity activity) {
        super(activity);
    }
}
