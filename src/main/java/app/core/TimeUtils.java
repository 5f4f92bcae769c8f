package app.core;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time stamps for log lines and log files.
 */
public final class TimeUtils {

    /**
     * "yyyy-MM-dd HH:mm:ss.SSS" in the device time zone.
     */
    public static String formatFileStamp(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(time));
    }

    private TimeUtils() {
    }
}
