package app.core;

/**
 * An entry of the RequestQueue: a URL with its cache key, a priority, and the sequence number the
 * queue gives it when added.
 */
public abstract class QueuedRequest {
    private final String url;
    private int sequenceNumber;
    private boolean dequeued;

    protected QueuedRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Requests for the same URL share a cache key.
     */
    public String getCacheKey() {
        return getUrl();
    }

    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public void markDequeued() {
        dequeued = true;
    }

    public abstract int getPriority();
}
