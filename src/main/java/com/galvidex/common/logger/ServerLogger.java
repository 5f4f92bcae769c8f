package com.galvidex.common.logger;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.galvidex.common.app.PingerApplication;
import com.galvidex.common.app.WriteIntoLogIntentService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.core.rolling.FixedWindowRollingPolicy;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy;

import app.core.AppLogFileFilter;
import app.core.BuildFlags;
import app.core.ComponentAnnotation;
import app.core.IoUtils;
import app.core.MessageDescriptions;
import app.core.SendLogsTask;
import app.core.UploadLogFileRequest;
import app.core.ZipFileFilter;

import static app.core.ArgumentChecks.checkArgument;

/**
 * Logger for sending logs to the server.
 */
@ComponentAnnotation
public final class ServerLogger {

    /** Log TAG **/
    private static final String LOG_TAG = "ServerLogger: ";

    /** Extension for the zip file. **/
    private static final String ZIP_FILE_EXTENSION = ".zip";

    /** Extension for the log file. **/
    private static final String LOG_FILE_EXTENSION = ".log";

    /** App log type. Used in the log file names. **/
    private static final String APP_LOG_FILE_TYPE = "appLog";

    private static final String SERVER_LOGGER = "server";

    /** Max file amount limit. **/
    private static final int FILE_MAX = 7;

    /** Min file amount limit. **/
    private static final int FILE_MIN = 1;

    /** Max size of the log file. **/
    private static final String FILE_SIZE = "5MB";

    /** Path to the files folder. **/
    public static String filesDir = "";

    /** Directory with all log files. **/
    private static String LOGS_FOLDER = "logs";

    /** FilenameFilters. **/
    public static final FilenameFilter filenameFilterZip = new ZipFileFilter();

    private static final FilenameFilter filenameFilterAppLogName = new AppLogFileFilter();

    /** Root logger **/
    private static Logger rootLogger = null;

    /** Lock guarding the current log file while it is archived. **/
    public static final Object currentLogFileLock = new Object();

    /** External log error handler. **/
    public static ExceptionHandler exceptionHandler;

    public static final String SOURCE_GCM = "GCM featureCode received";
    public static final String SOURCE_USER_AUTH = "UserAuth request response received";
    public static final String SOURCE_SWITCH_DEVICE_AND_USER_AUTH = "SwitchDeviceAndUserAuth request response received";
    public static final String SOURCE_CONTACT_US = "Contact us tapped";

    private ServerLogger() {}

    /**
     * Initializes the root logger once, creating the logs folder if needed.
     * <b>Is synchronized.</b>
     *
     */
    public static void initLoggerRoot(final Context context) {
        // prevent multiple channel initializations
        if (rootLogger == null) {
            // The outer null check avoids taking the lock once the logger exists. The inner check
            // stops a thread that waited on the lock from configuring a second appender on the
            // same file.
            synchronized (ServerLogger.class) {
                if (rootLogger == null) {
                    File filesDir = new File(context.getFilesDir(), LOGS_FOLDER);
                    if (!filesDir.exists()) {
                        // The mkdir result is not checked. If the folder is missing, the appender
                        // fails when it opens the file.
                        filesDir.mkdir();
                    }
                    // filesDir is set before configureLogger, which builds every file path from
                    // it, for example "<files>/logs/appLog.log".
                    ServerLogger.filesDir = filesDir.getAbsolutePath() + File.separator;
                    rootLogger = configureLogger(APP_LOG_FILE_TYPE, SERVER_LOGGER);
                }
            }
        }
    }

    /**
     * Configures a rolling file appender and returns the logger that uses it.
     * @param fileFullName The name of the log file (like 'appLog')
     * @param loggerName The name of the logger (whatever value).
     */
    private static Logger configureLogger(final String fileFullName, final String loggerName) {
        LoggerContext context = new LoggerContext();
        context.reset();
        RollingFileAppender fileAppender = new RollingFileAppender<>();
        fileAppender.setContext(context);
        fileAppender.setFile(filesDir + fileFullName + LOG_FILE_EXTENSION);

        // set log file size
        SizeBasedTriggeringPolicy triggeringPolicy = new SizeBasedTriggeringPolicy();
        triggeringPolicy.setMaxFileSize(FILE_SIZE);
        triggeringPolicy.setContext(context);
        // The current file rolls over once it passes 5MB.
        triggeringPolicy.start();
        fileAppender.setTriggeringPolicy(triggeringPolicy);

        // Rolling policy
        FixedWindowRollingPolicy policy = new FixedWindowRollingPolicy();
        policy.setContext(context);
        // The rolling policy reads the current file name from its parent appender, so setParent
        // must happen before start.
        policy.setParent(fileAppender);
        // Rolled files become appLog.1.zip up to appLog.7.zip. Logback compresses them because the
        // pattern ends in .zip. Once seven exist, the oldest is dropped at the next roll.
        policy.setFileNamePattern(filesDir + fileFullName + ".%i" + ZIP_FILE_EXTENSION);
        policy.setMaxIndex(FILE_MAX);
        policy.setMinIndex(FILE_MIN);
        policy.start();
        fileAppender.setRollingPolicy(policy);

        PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        // The pattern has no %n, so entries are written back to back. Any line break has to be
        // part of the message itself.
        encoder.setPattern("%msg");
        // set the format for the new line in log
        encoder.setContext(context);
        encoder.setOutputPatternAsHeader(false);
        encoder.start();
        fileAppender.setEncoder(encoder);
        fileAppender.start();

        Logger rootLogger = (Logger) LoggerFactory.getLogger(loggerName);
        rootLogger.setLevel(Level.DEBUG);
        // Non-additive, so messages reach only this file appender and not appenders on ancestor
        // loggers.
        rootLogger.setAdditive(false);
        rootLogger.addAppender(fileAppender);

        return rootLogger;
    }


    /**
     * Logs the message into the log file through WriteIntoLogIntentService.
     * @param message The message to be logged.
     */
    public static void log(final String message) {
        final Context context = PingerApplication.getInstance().getApplicationContext();
        Intent writeIntoLogIntent = new Intent(context, WriteIntoLogIntentService.class);
        // The thread name is captured here, on the caller's thread, because the service writes the
        // message from a different thread.
        String fileMessage = "[" + Thread.currentThread().getName() + "] " + message;
        writeIntoLogIntent.putExtra("extra_message", fileMessage);
        writeIntoLogIntent.putExtra("extra_type", APP_LOG_FILE_TYPE);
        context.startService(writeIntoLogIntent);
    }

    /**
     * Starts a low-priority thread that sends the logs to the server.
     * @param oldLogFile The value passed to the sending task.
     */
    public static void sendLogsToServer(final String oldLogFile) {
        // The upload runs off the calling thread. The caller gets no result from it.
        final Thread thread = new Thread(new SendLogsTask(oldLogFile));
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    /**
     * Uploads the given files to the server and deletes each uploaded file locally.
     * @param files The files to upload.
     * @return True if every file was uploaded, false otherwise.
     */
    public static boolean uploadFilesToServer(final File[] files) {
        boolean allUploaded = true;
        for (File file : files) {
            Log.i(LOG_TAG, "Start upload file to server " + file.getName() + ", length: " + file.length());
            // A file is deleted only after a non-error response. Failed files stay on disk for a
            // later attempt. A failed delete is only not logged and does not change the return
            // value. An empty array returns true.
            if (!MessageDescriptions.isError(new UploadLogFileRequest(file).execute())) {
                if (file.delete()) {
                    Log.i(LOG_TAG, "Successfully uploaded to BE, deleted locally: " + file.getName());
                }
            } else {
                allUploaded = false;
            }
        }
        return allUploaded;
    }

    /**
     * Deletes the app log files except the current "appLog.log".
     */
    public static void removeLogFiles() {
        File directory = new File(filesDir);
        if (directory.exists()) {
            for (File logFile : directory.listFiles(filenameFilterAppLogName)) {
                // The live file is kept because the appender still writes to it. Only rolled and
                // archived app logs are removed.
                if (!logFile.getName().equals(APP_LOG_FILE_TYPE + LOG_FILE_EXTENSION)) {
                    logFile.delete();
                }
            }
        }
    }

    /**
     * Creates a zip archive for a file.
     * @param sourceFileName The name of a source file.
     * @param destinationFileName The name of a destination file.
     * @param maxByteSize The max number of source bytes to archive.
     * @return False if there was an error, true otherwise.
     */
    public static boolean createZipFile(final String sourceFileName, final String destinationFileName, final long maxByteSize) {
        checkArgument(BuildFlags.DEBUG && !TextUtils.isEmpty(sourceFileName), "Source file name cannot be empty");
        checkArgument(BuildFlags.DEBUG && !TextUtils.isEmpty(destinationFileName), "Destination file name cannot be empty");
        checkArgument(BuildFlags.DEBUG && destinationFileName.endsWith(ZIP_FILE_EXTENSION), "Destination file name needs to end with .zip: " + destinationFileName);

        try {

            // Holding the same lock that guards the current log file keeps the source from
            // changing while it is read.
            synchronized (currentLogFileLock) {
                File srcFile = new File(sourceFileName);
                FileInputStream byteInputStream = new FileInputStream(srcFile);
                FileOutputStream outFile = null;
                try {
                File dstFile = new File(destinationFileName);
                outFile = new FileOutputStream(dstFile);
                // The output is in GZIP format, whatever the destination extension.
                GZIPOutputStream zipOutputStream = new GZIPOutputStream(outFile);
                byte[] buffer = new byte[1024];
                int readBytes;

                long byteTotal = 0;
                // Reading stops at end of stream or once maxByteSize source bytes are written.
                // With a limit of 2500 and 1024-byte reads, the output gets 1024, 1024 and then
                // 452 bytes.
                while ((readBytes = byteInputStream.read(buffer)) > 0 && byteTotal < maxByteSize) {
                    if (readBytes + byteTotal > maxByteSize) {
                        // The cast fits in an int because the remainder is smaller than readBytes,
                        // which is at most 1024.
                        int trimmedPacketSize = (int) (maxByteSize - byteTotal);
                        byte[] packetTrimmed = new byte[trimmedPacketSize];
                        System.arraycopy(buffer, 0, packetTrimmed, 0, trimmedPacketSize);
                        zipOutputStream.write(packetTrimmed, 0, trimmedPacketSize);
                    } else {
                        zipOutputStream.write(buffer, 0, readBytes);
                    }
                    // The full read count is added even when trimmed, so after a trim byteTotal
                    // reaches the limit and the loop ends.
                    byteTotal += readBytes;
                }

                zipOutputStream.flush();
                zipOutputStream.close();
                outFile.close();
                byteInputStream.close();
                } finally {
                    IoUtils.closeQuietly(outFile);
                    IoUtils.closeQuietly(byteInputStream);
                }

                Log.i(LOG_TAG, "File archive created: " + destinationFileName);
            }
        } catch (IOException ioex) {
            Log.e(LOG_TAG, "Cannot create zipfile: " + destinationFileName, ioex);
            Log.e(LOG_TAG, "Cannot create zipfile: " + destinationFileName);
            return false;
        }

        return true;
    }

    /**
     * Writes the message to the log file.
     * @param message The message to be logged.
     * @param type Type of a log; not used.
     */
    public static void writeIntoLogFile(final String message, final String type) {
        // initLoggerRoot must have run first, because rootLogger stays null until then. The type
        // argument is ignored.
        rootLogger.info(message);
    }

    /**
     * Delegates error to external error handler if any.
     * @param throwable The error.
     * @param crashOnError Is crashing error.
     */
    public static void logException(final Throwable throwable, final boolean crashOnError) {
        Log.e(LOG_TAG, "Error occured in log sending. ", throwable);
        // The error always goes to logcat. It is forwarded only for crashing errors, and only when
        // a handler has been set.
        if (crashOnError) {
            if (exceptionHandler != null) {
                exceptionHandler.onError(throwable);
            }
        }
    }

    /**
     * Sets the external handler so it can be informed about the error.
     * @param newExceptionHandler The new handler to be set.
     */
    public static final void setExternalExceptionHandler(final ExceptionHandler newExceptionHandler) {
        exceptionHandler = newExceptionHandler;
    }

    /**
     * Handler informed about errors during the log sending.
     */
    public interface ExceptionHandler {

        /**
         * Receives a log result.
         * @param result The result text.
         * @param status The status flag.
         */
        void onLogResult(final String result, final boolean status);

        /**
         * This method has to be implemented for handling errors.
         * @param throwable The exception.
         */
        void onError(final Throwable throwable);
    }

}
