package app.core;

import com.galvidex.textfree.call.activities.TextfreeLogin;

/**
 * The account lookup on the login screen failed: the contact-us dialog is opened, with the login
 * screen as its listener.
 */
public class CredentialsCheckFailedTask implements Runnable {
    final TextfreeLogin activity;

    public CredentialsCheckFailedTask(TextfreeLogin activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ContactUsDialog.show(activity.getSupportFragmentManager(), activity, "contact_us_dialog");
    }
}
