package app.core;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Loads images for views (on the main thread): a bitmap in the memory cache is handed back at once;
 * otherwise one request per URL and size is queued (from the local file when a local path is given),
 * every view waiting for it is answered when it ends, and the bitmap is put in the memory cache.
 */
public class ImageLoader implements ImageFetcher {

    /** Memory cache of decoded bitmaps, by getCacheKey. */
    public interface ImageCache {

        Bitmap getBitmap(String key);

        void putBitmap(String key, Bitmap bitmap);
    }

    private final NetworkRequestQueue requestQueue;
    private final ImageCache cache;
    /** Requests under way by cache key, with the handles waiting for each. */
    private final HashMap<String, Batch> inFlight = new HashMap<String, Batch>();

    public ImageLoader(NetworkRequestQueue requestQueue, ImageCache cache) {
        this.requestQueue = requestQueue;
        this.cache = cache;
    }

    public static String getCacheKey(String url, int maxWidth, int maxHeight) {
        return ImageKeys.create(url, maxWidth, maxHeight);
    }

    @Override
    public ImageContainer get(String requestUrl, String localPath, ImageListener listener) {
        return get(requestUrl, localPath, listener, 0, 0);
    }

    /**
     * The listener is answered at once (isImmediate true), with the cached bitmap or with none, and
     * again with the result when a request had to be made.
     */
    @Override
    public ImageContainer get(String requestUrl, String localPath, ImageListener listener, int maxWidth, int maxHeight) {
        final String cacheKey = getCacheKey(requestUrl, maxWidth, maxHeight);
        Bitmap cached = cache.getBitmap(cacheKey);
        if (cached != null) {
            RequestHandle handle = new RequestHandle(cached, requestUrl, cacheKey, listener);
            listener.onResponse(handle, true);
            return handle;
        }

        RequestHandle handle = new RequestHandle(null, requestUrl, cacheKey, listener);
        listener.onResponse(handle, true);

        Batch batch = inFlight.get(cacheKey);
        if (batch != null) {
            batch.handles.add(handle);
            return handle;
        }

        Response.Listener<Bitmap> onBitmap = new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response, VolleyRequest request) {
                onImageLoaded(cacheKey, response);
            }
        };
        Response.ErrorListener onError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onImageFailed(cacheKey, error);
            }
        };
        TrackedImageRequest request = !TextUtils.isEmpty(localPath)
                ? new LocalFileRequest(requestUrl, localPath, onBitmap, maxWidth, maxHeight, Bitmap.Config.ARGB_8888, onError)
                : new TrackedImageRequest(requestUrl, onBitmap, maxWidth, maxHeight, Bitmap.Config.ARGB_8888, onError);
        batch = new Batch(request);
        batch.handles.add(handle);
        inFlight.put(cacheKey, batch);
        requestQueue.add(request);
        return handle;
    }

    private void onImageLoaded(String cacheKey, Bitmap bitmap) {
        cache.putBitmap(cacheKey, bitmap);
        Batch batch = inFlight.remove(cacheKey);
        if (batch != null) {
            for (RequestHandle handle : batch.handles) {
                handle.bitmap = bitmap;
                handle.listener.onResponse(handle, false);
            }
        }
    }

    private void onImageFailed(String cacheKey, VolleyError error) {
        Batch batch = inFlight.remove(cacheKey);
        if (batch != null) {
            for (RequestHandle handle : batch.handles) {
                handle.listener.onErrorResponse(error);
            }
        }
    }

    /** One request and the handles waiting for it. */
    private static class Batch {

        final VolleyRequest<?> request;
        final List<RequestHandle> handles = new ArrayList<RequestHandle>();

        Batch(VolleyRequest<?> request) {
            this.request = request;
        }
    }

    /** One view's load of one URL. */
    public class RequestHandle implements ImageContainer {

        private Bitmap bitmap;
        private final String requestUrl;
        private final String cacheKey;
        private final ImageListener listener;
        private boolean canceled;

        RequestHandle(Bitmap bitmap, String requestUrl, String cacheKey, ImageListener listener) {
            this.bitmap = bitmap;
            this.requestUrl = requestUrl;
            this.cacheKey = cacheKey;
            this.listener = listener;
        }

        /** Stops waiting; the request is cancelled when no other view waits for it. */
        @Override
        public void cancelRequest() {
            canceled = true;
            Batch batch = inFlight.get(cacheKey);
            if (batch != null && batch.handles.remove(this) && batch.handles.isEmpty()) {
                batch.request.cancel();
                inFlight.remove(cacheKey);
            }
        }

        @Override
        public boolean isLoading() {
            Batch batch = inFlight.get(cacheKey);
            return batch != null && batch.handles.contains(this);
        }

        @Override
        public String getRequestUrl() {
            return requestUrl;
        }

        @Override
        public Bitmap getBitmap() {
            return bitmap;
        }

        public boolean isCanceled() {
            return canceled;
        }
    }
}
