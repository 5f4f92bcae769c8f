package app.core;

import android.os.Build;

/**
 * The SDK level the view bindings are set up for.
 */
final class ContentColumns {

    static final int sdkLevel = Build.VERSION.SDK_INT;

    private ContentColumns() {
    }
}
