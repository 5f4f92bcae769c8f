/*
 * Writes log text to one file under the app's files directory, appending each call's text as UTF-8
 * bytes. writeLogAsync queues the write on a single background thread, so queued writes run one
 * after another in submission order. writeLog is synchronized, so direct calls and queued writes
 * on the same instance do not interleave. A static slot holds one shared logger that callers set
 * and read.
 */
package com.galvidex.voice.system;

import android.content.Context;
import android.content.ContextWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Appends SIP and settings log lines to a file in the app's private files directory, on a
 * background thread so callers never wait on the disk.
 */
public class SIPLogger {

    private static final String LOG_FILE_NAME = "sip.log";

    private static SIPLogger sInstance;

    private final File mLogFile;
    /**
     * The one worker thread is what keeps queued writes in order; a pool with more threads could
     * reorder lines.
     */
    private final ExecutorService mWriter = Executors.newSingleThreadExecutor();

    /**
     * Only computes the path here; the file is created by the first write.
     */
    public SIPLogger(ContextWrapper context) {
        mLogFile = new File(context.getFilesDir(), LOG_FILE_NAME);
    }

    public static synchronized void setInstance(SIPLogger logger) {
        sInstance = logger;
    }

    public static synchronized SIPLogger getInstance() {
        return sInstance;
    }

    public void writeLogAsync(final String text) {
        mWriter.execute(new Runnable() {
            @Override
            public void run() {
                writeLog(text);
            }
        });
    }

    /**
     * Opens, appends to and closes the file on every call. No line separator is added, so callers
     * include their own. I/O failures are dropped silently.
     */
    public synchronized void writeLog(String text) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(mLogFile, true);
            out.write(text.getBytes("UTF-8"));
        } catch (IOException e) {
            // the log is best effort
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    public File getLogFile() {
        return mLogFile;
    }
}
