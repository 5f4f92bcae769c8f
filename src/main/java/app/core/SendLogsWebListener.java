package app.core;

import android.content.DialogInterface;
import android.content.Intent;

import com.galvidex.textfree.call.activities.Logs;
import com.galvidex.textfree.call.activities.SendLogs;

/**
 * "Web service" in the send-logs dialog: opens the SendLogs form for the log file the Logs screen
 * shows.
 */
public class SendLogsWebListener implements DialogInterface.OnClickListener {
    final Logs logs;

    public SendLogsWebListener(Logs logs) {
        this.logs = logs;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(logs, SendLogs.class);
        intent.putExtra("log_file_path", logs.getIntent().getStringExtra("log_file_path"));
        logs.startActivity(intent);
    }
}
