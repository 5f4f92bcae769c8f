package app.core;

import android.content.Intent;
import android.os.AsyncTask;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.Logs;
import com.galvidex.textfree.call.activities.Support;

import java.io.File;

/**
 * Copies the app log into the cache folder off the main thread, then closes the Support screen's
 * progress dialog and opens the Logs screen on the copy.
 */
public class ExportLogsTask extends AsyncTask<Void, Void, Boolean> {
    final Support support;
    private final String logFilePath;

    public ExportLogsTask(Support support) {
        this.support = support;
        this.logFilePath = new File(support.getCacheDir(), support.getString(R.string.log_file_name)).getAbsolutePath();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return AppLogger.getInstance().exportLogTo(logFilePath);
    }

    @Override
    protected void onPostExecute(Boolean exported) {
        support.removeDialog(Support.PD_LOADING);
        if (!exported) {
            AppLogger.getInstance().info("ExportLogsTask: the app log could not be exported to " + logFilePath);
        }
        Intent intent = new Intent(support, Logs.class);
        intent.putExtra("log_file_path", logFilePath);
        intent.putExtra("log_level", AppLogger.getInstance().getLevel().getName());
        support.startActivity(intent);
    }
}
