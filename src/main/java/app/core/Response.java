package app.core;

import com.android.volley.VolleyError;

/**
 * The answer to a VolleyRequest: the parsed result (with the disk cache entry to store for it) or
 * the error that ended it, and the listeners that receive either.
 */
public class Response<T> {

    /** Receives the parsed result of a request. */
    public interface Listener<T> {
        void onResponse(T response, VolleyRequest request);
    }

    /** Receives the error that ended a request. */
    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }

    public final T result;
    public final CacheData cacheEntry;
    public final VolleyError error;

    private Response(T result, CacheData cacheEntry, VolleyError error) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = error;
    }

    public static <T> Response<T> success(T result, CacheData cacheEntry) {
        return new Response<T>(result, cacheEntry, null);
    }

    public static <T> Response<T> error(VolleyError error) {
        return new Response<T>(null, null, error);
    }

    public boolean isSuccess() {
        return error == null;
    }
}
