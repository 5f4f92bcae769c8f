package app.core;

import android.util.Log;

import com.galvidex.common.logger.ServerLogger;

import java.io.File;

/**
 * Archives the current server log and uploads every archive waiting in the logs folder. Once all
 * of them are uploaded, the rolled log files are removed.
 */
public class SendLogsTask implements Runnable {

    /**
     * At most 5 MB of the log are archived, the size the log file rolls at.
     */
    private static final long MAX_ARCHIVE_SOURCE_BYTES = 5L * 1024 * 1024;

    /**
     * What asked for the upload, for example ServerLogger.SOURCE_CONTACT_US.
     */
    private final String source;

    public SendLogsTask(String source) {
        this.source = source;
    }

    @Override
    public void run() {
        try {
            Log.i("ServerLogger: ", "Sending logs to server. Source: " + source);
            File directory = new File(ServerLogger.filesDir);
            File currentLog = new File(directory, "appLog.log");
            if (currentLog.exists()) {
                ServerLogger.createZipFile(currentLog.getAbsolutePath(),
                        new File(directory, "appLog_" + System.currentTimeMillis() + ".zip").getAbsolutePath(),
                        MAX_ARCHIVE_SOURCE_BYTES);
            }
            File[] archives = directory.listFiles(ServerLogger.filenameFilterZip);
            if (archives != null && ServerLogger.uploadFilesToServer(archives)) {
                ServerLogger.removeLogFiles();
            }
        } catch (Throwable throwable) {
            ServerLogger.logException(throwable, true);
        }
    }
}
