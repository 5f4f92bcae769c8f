package app.core;

import android.util.Log;

/**
 * Logs to logcat; each method returns what android.util.Log returns, the number of bytes written.
 */
public class DefaultLogger implements TagLogger {

    @Override
    public int warn(String tag, String text) {
        return Log.w(tag, text);
    }

    @Override
    public int debug(String tag, String text) {
        return Log.d(tag, text);
    }
}
