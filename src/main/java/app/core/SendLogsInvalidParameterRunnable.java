/*
 * Shows a cancelable one-button OK dialog with the required-notice message over the send-logs
 * form.
 */
package app.core;

import android.support.v4.app.DialogFragment;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.SendLogs;

/**
 * Tells the user that the server refused the log submission's parameters.
 */
public class SendLogsInvalidParameterRunnable implements Runnable {
    final SendLogs sendLogs;

    public SendLogsInvalidParameterRunnable(SendLogs sendLogs) {
        this.sendLogs = sendLogs;
    }

    @Override
    public void run() {
        final DialogFragment dialog = DialogHelper.newButtonDialogCancelable(sendLogs.getString(R.string.logs_notice_required), null, -1,
                sendLogs.getResources().getString(R.string.ok), true);
        // The tag lets the fragment manager find this dialog again by name.
        DialogHelper.showDialog(sendLogs.getSupportFragmentManager(), dialog, "tag_email_debug_info");
    }
}
