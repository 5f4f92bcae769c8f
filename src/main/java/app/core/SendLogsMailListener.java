package app.core;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.Logs;

import java.io.File;

/**
 * "Mail" in the send-logs dialog: hands the log file the Logs screen shows to a mail app. The
 * result comes back to the Logs screen under request code 1010.
 */
public class SendLogsMailListener implements DialogInterface.OnClickListener {
    final Logs logs;

    public SendLogsMailListener(Logs logs) {
        this.logs = logs;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String logFilePath = logs.getIntent().getStringExtra("log_file_path");
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, logs.getString(R.string.logs_send_logs));
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(logFilePath)));
        logs.startActivityForResult(Intent.createChooser(intent, logs.getString(R.string.logs_button_mail)), 1010);
    }
}
