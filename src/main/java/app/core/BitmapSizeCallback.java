/*
 * Takes a bitmap loaded by Volley for an ad and reports it to the AdCallback with a byte count.
 */
package app.core;

import android.graphics.Bitmap;

class BitmapSizeCallback implements Response.Listener {

    final AdlibPlatformConfig adManager;
    final AdCallback callback;

    BitmapSizeCallback(AdlibPlatformConfig adManager, AdCallback callback) {

        this.adManager = adManager;
        this.callback = callback;
    }

    @Override
    public void onResponse(Object response, VolleyRequest request) {

        storeBitmap((Bitmap) response, request);
    }

    public void storeBitmap(Bitmap bitmap, VolleyRequest request) {

        // The fallback estimate is 22% of the bitmap's in-memory size. For example, 1000 bytes
        // becomes 220, and a null bitmap gives 0.
        long estimatedBytes = bitmap != null ? (long) (bitmap.getByteCount() * 0.22) : 0;
        long fileDownloadedBytes = 0;

        if (request != null) {
            // The cast assumes every request reaching here is a TrackedImageRequest; any other
            // non-null type throws ClassCastException.
            fileDownloadedBytes = ((TrackedImageRequest) request).getDownloadedBytes();
        }

        // The measured download size is used whenever it is positive, and the estimate only when
        // it is 0.
        long bytes = fileDownloadedBytes > 0 ? fileDownloadedBytes : estimatedBytes;

        callback.onAdLoaded(bitmap, bytes);
    }

}
