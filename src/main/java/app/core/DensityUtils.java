/*
 * Converts dp and sp values to pixels using the display metrics.
 */
package app.core;

import android.content.res.Resources;

public class DensityUtils {

    public static float dpToPx(Resources res, float dp) {
        // Adds 0.5, so 10dp at density 2 gives 20.5, while sp stays unrounded.
        return dp * res.getDisplayMetrics().density + 0.5f;
    }

    public static float spToPx(Resources res, float sp) {
        return sp * res.getDisplayMetrics().scaledDensity;
    }
}
