package app.core;

import com.android.volley.VolleyError;

/**
 * A request of the image loading queue: its HTTP method, URL, the listener told of a failure, a tag,
 * whether its response may be served from and go into the disk cache, how the response body is
 * parsed, and where the parsed result is delivered (on the main thread, by NetworkRequestQueue).
 */
public abstract class VolleyRequest<T> {

    /** Request methods, as passed to the constructor. */
    static final String[] METHODS = {"GET", "POST", "PUT", "DELETE"};

    private final int method;
    private final String url;
    private final Response.ErrorListener errorListener;
    private Object tag;
    private boolean shouldCache = true;
    private volatile boolean canceled;
    /** The disk cache entry found for this request, used to revalidate it over the network. */
    private CacheData cacheEntry;

    public VolleyRequest(int method, String url, Response.ErrorListener errorListener) {
        this.method = method;
        this.url = url;
        this.errorListener = errorListener;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    /** The disk cache key of this request: its URL. */
    public String getCacheKey() {
        return url;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public boolean shouldCache() {
        return shouldCache;
    }

    public void setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
    }

    /** A cancelled request is neither run nor delivered any more. */
    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    void setCacheEntry(CacheData cacheEntry) {
        this.cacheEntry = cacheEntry;
    }

    CacheData getCacheEntry() {
        return cacheEntry;
    }

    /**
     * Turns the raw response into the result delivered to the listener (on a worker thread).
     */
    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    /**
     * Hands the parsed response to the request's listener.
     */
    protected abstract void deliver(Object response);

    /**
     * Tells the error listener, when there is one, why the request failed.
     */
    public void deliverError(VolleyError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }
}
