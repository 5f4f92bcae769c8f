package app.core;

import android.content.Context;
import android.widget.Toast;

/**
 * Small UI helpers of the ad screens.
 */
public final class UiUtils {

    private UiUtils() {
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
