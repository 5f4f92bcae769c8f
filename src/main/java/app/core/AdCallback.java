package app.core;

import android.graphics.Bitmap;

/**
 * Hears how an ad image fetched by the host app turned out.
 */
public interface AdCallback {

    /**
     * @param bitmap the decoded image
     * @param bytes the bytes downloaded for it
     */
    void onAdLoaded(Bitmap bitmap, long bytes);

    void onAdFailed(String message);
}
