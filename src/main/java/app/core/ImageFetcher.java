package app.core;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;

/**
 * The image loader as NetworkImageView drives it (the app's Volley ImageLoader implements it): starts a
 * load for a URL, optionally from a local video path and within a maximum size, and hands back the
 * container that tracks it.
 */
public interface ImageFetcher {

    ImageContainer get(String requestUrl, String localPath, ImageListener listener);

    ImageContainer get(String requestUrl, String localPath, ImageListener listener, int maxWidth, int maxHeight);

    /** Receives the result of one load. */
    interface ImageListener {

        void onResponse(ImageContainer response, boolean isImmediate);

        void onErrorResponse(VolleyError error);
    }

    /** One load of one URL. */
    interface ImageContainer {

        /** Cancels the load. */
        void cancelRequest();

        /** Whether the load is still under way. */
        boolean isLoading();

        /** The URL this load is for. */
        String getRequestUrl();

        /** The loaded bitmap, or null. */
        Bitmap getBitmap();
    }
}
