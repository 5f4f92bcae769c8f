package app.core;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.Login;

/**
 * Runs shortly after a failed TLS handshake (1053) on the login screen: the login progress is
 * closed and the "dialog_ssl" dialog offers the date settings, since a wrong device clock is the
 * usual cause.
 */
public class LoginDelayedTask implements Runnable {
    final Login activity;

    public LoginDelayedTask(Login activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A finishing screen has no usable fragment manager for the dialog.
        if (activity.isFinishing()) {
            return;
        }
        DialogHelper.dismissDialog(activity.getSupportFragmentManager(), "login_progress_dialog");
        DialogHelper.showDialog(activity.getSupportFragmentManager(),
                DialogHelper.newNeutralButtonDialog(activity.getString(R.string.ssl_error_dialog_message), null, -1,
                        activity.getString(R.string.settings), activity.getString(R.string.button_cancel)),
                "dialog_ssl");
    }
}
