/*
 * Stores a crash's stack trace and a crash count in the app settings, then later mails the stored
 * report and reports the count. `sendCrash` reads the stored report and hands it to a
 * `ReportThread`, so the mail is sent off the caller's thread. That thread calls `reportCrash` and
 * then `logCrash`. A successful send clears the stored report, and `logCrash` resets the count to
 * zero.
 */
package com.galvidex.ppa.error;

import android.content.Context;
import android.text.TextUtils;

import com.galvidex.ppa.app.TFApplication;
import com.galvidex.ppa.store.TFSettings;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import app.core.Analytics;
import app.core.AppLogger;
import unnamed.CrashFormatter;
import unnamed.CrashReporter;
import app.core.DialogUtils;
import unnamed.MailSender;
import unnamed.SmtpMailSender;

/**
 * Error manager, handles exceptions and crashes from application layers.
 * 
 */

public class PErrorManager
{

    /**
     * Both server arguments are built by `decode` from the shared `encodedData` table, using
     * different offsets.
     */
    private MailSender mailSender = new SmtpMailSender(decode(3, 0, 0), decode(-3, 24, -17));
    protected static PErrorManager instance;
    private static final String PASSWORD = "PASSWORD_PLACEHOLDER";
    private static final String USER = "crash_report_account";
    private static final String RECIPIENT = "crash_report_account@mail.example";

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static PErrorManager getInstance()
    {
        if (instance == null)
            instance = new PErrorManager();

        return instance;
    }

    /**
     * The count is incremented rather than overwritten, so several crashes before the next
     * `logCrash` are reported as one total.
     */
    public void saveCrash(Throwable e)
    {
        TFSettings.getSettings().setLastCrashReport(CrashFormatter.stackTrace(e).toString());
        TFSettings.getSettings()
                .setUncaughtExceptionCount(TFSettings.getSettings().getUncaughtExceptionCount() + 1);
    }

    public void sendCrash()
    {
        sendCrash(true);
    }

    /**
     * Does nothing when the stored report is null or empty. If looking up the report file throws
     * `IOException`, `f` stays null and the report is sent without the file.
     */
    public void sendCrash(boolean reportFile)
    {
        final String crashReport = TFSettings.getSettings().getUncaughtException();
        if (!TextUtils.isEmpty(crashReport))
        {
            File f = null;
            if (reportFile)
            {
                try
                {
                    f = DialogUtils.getErrorReportFile();
                }
                catch (IOException e)
                {
                }
            }
            sendCrash(crashReport, f, TFApplication.getInstance().getApplicationContext());
        }
    };

    /**
     * Runs only when the count is above zero. Resetting it to 0 afterwards stops the same crashes
     * being counted again on the next run.
     */
    protected void logCrash()
    {
        final int crashesCount = TFSettings.getSettings().getUncaughtExceptionCount();
        if (crashesCount > 0)
        {
            Analytics.getInstance().logEvent("Crash (Java-Layer, not PTAPI)");
            CrashReporter cr = new CrashReporter();
            cr.addEntry("Crash (Java-Layer, not PTAPI)", "", crashesCount);
            cr.send();
            TFSettings.getSettings().setUncaughtExceptionCount(0);
        }
    }

    protected void doAfterCrashReport()
    {
        TFSettings.getSettings().setLastCrashReport(null);
    }

    protected void sendCrash(String crashReport, File file, Context context)
    {
        ReportThread report = new ReportThread(crashReport, file, context);
        report.start();
    }

    /**
     * `RECIPIENT` is passed for two address arguments. Any exception from the mail sender is
     * caught, so `doAfterCrashReport` runs only after a send that did not throw.
     */
    protected void reportCrash(String crashReport, Context context, File reportFile)
    {
        AppLogger.getLogger().log(Level.INFO, "Sending error report: " + crashReport);

        final StringBuffer buffer = CrashFormatter.report(context, crashReport);
        AppLogger.getLogger().log(Level.INFO, "Error report:\n" + buffer.toString());

        try
        {
            AppLogger.getLogger().log(Level.INFO, "Sending error report email.");

            mailSender.send(CrashFormatter.subject(crashReport), buffer.toString(), RECIPIENT, RECIPIENT, reportFile
                    );

            AppLogger.getLogger().log(Level.INFO, "Error report sent.");
            doAfterCrashReport();
        }
        catch (Exception e)
        {
            AppLogger.getLogger().log(Level.WARNING, "Unable to send error report: " + e);
            // the stored crash report is kept, so it can be sent on a later attempt
        }
    }

    // Encoded string data, read by decode()
    private static final byte[] encodedData = { -7, 5, -7, -2, 13, -19, 3, 3, 15, -19, -2, 4, 15, -17,
            18, -11, -9, 19, -13, 11, -1, 3, 2, -1, -9, 13, -13, -44, 44, 2, 5 };

    class ReportThread extends Thread
    {
        private String reportKey;
        private File file;
        private Context context;

        public ReportThread(String reportKey, File file, Context context)
        {
            super();
            this.reportKey = reportKey;
            this.file = file;
            this.context = context;
        }

        @Override
        public void run()
        {
            // `logCrash` runs after `reportCrash` in every case, so the crash count is reported
            // even when the mail fails or there is no report.
            if (reportKey != null)
            {
                reportCrash(reportKey, context, file);
            }
            logCrash();
        }
    }

    /**
     * Builds a string of `lengthOffset + 25` characters. The first byte is `keyOffset + 109`, and
     * each later byte adds the next entry of `encodedData`, starting at `index`. The high byte of
     * 0 in `new String(data, 0)` makes each char equal its byte value with zero high bits.
     */
    private static String decode(int keyOffset, int index, int lengthOffset)
    {
        int length = lengthOffset + 25;
        int key = keyOffset + 109;
        byte[] encoded = encodedData;
        int pos = 0;
        byte[] data = new byte[length];
        if (encoded == null)
            key = length + index++;
        while (true)
        {
            data[pos] = (byte) key;
            if (++pos >= length)
                return new String(data, 0);
            key += encoded[index++];
        }
    }

};
