/*
 * Closes a resource on cleanup paths, logging any IOException from close instead of throwing it.
 */
package app.core;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closing without the checked exception, for cleanup paths.
 */
public final class IoUtils {

    private IoUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        // A null argument is skipped, so callers need no null check.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                AdlibLogger.getInstance().logThrowable(AdlibLogger.LogArea.BASIC, e);
            }
        }
    }
}
