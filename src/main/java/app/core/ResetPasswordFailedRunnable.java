package app.core;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.ResetPasswordActivity;

/**
 * Any other reset error: the contact-us dialog is opened, with the screen as its listener.
 */
public class ResetPasswordFailedRunnable implements Runnable {
    final ResetPasswordActivity activity;

    public ResetPasswordFailedRunnable(ResetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ContactUsDialog.show(activity.getSupportFragmentManager(), activity, "contact_us_dialog");
    }
}
