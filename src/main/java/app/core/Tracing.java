/*
 * Marks android.os.Trace sections, calling through only when Platform.SDK_INT is at least 18;
 * below that, both methods do nothing. Each beginSection must be matched by endSection on the same
 * thread.
 */
package app.core;

import android.annotation.TargetApi;
import android.os.Trace;

public final class Tracing {

    public static void beginSection(String sectionName) {
        if (Platform.SDK_INT >= 18) {
            beginSectionApi18(sectionName);
        }
    }

    public static void endSection() {
        if (Platform.SDK_INT >= 18) {
            endSectionApi18();
        }
    }

    @TargetApi(18)
    private static void beginSectionApi18(String sectionName) {
        Trace.beginSection(sectionName);
    }

    @TargetApi(18)
    private static void endSectionApi18() {
        Trace.endSection();
    }
}
