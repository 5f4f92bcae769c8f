/*
 * Holds up to ten pending requests under one lock and stamps each with a rising sequence number on
 * add. getNextRequest hands out the highest-priority entry, and removeDuplicate drops one other
 * queued entry that matches a request by cache key or URL, depending on feature flags and global
 * state.
 */
package app.core;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

@Keep
public class RequestQueue
{
    private final Object queueLock = new Object();
    
    private List<QueuedRequest> requests;
    /**
     * Never reset, so numbers keep rising after removals.
     */
    private int sequenceNumber;
    
    public RequestQueue() {
        this.requests = new LinkedList<QueuedRequest>();
    }
    
    public QueuedRequest getNextRequest() {
        QueuedRequest result = null;
        synchronized (queueLock) {
            if (this.requests.size() == 0) {
                AdLog.logInfo("Queue empty");
                return null;
            }
            // A single queued request is removed and returned
            if (this.requests.size() < 2) {
                result = this.requests.remove(0);
                result.markDequeued();
                return result;
            }
            
            // Starting at Integer.MIN_VALUE means the first request is always chosen; priorities
            // 3, 5, 5 select index 1.
            int max = Integer.MIN_VALUE;
            int index = 0;
            int resultIndex = 0;
            
            // Strict greater-than means the earliest queued request wins among equal priorities;
            // resultIndex keeps its index.
            for (QueuedRequest request : this.requests) {
                int priority = request.getPriority();
                if (priority > max) {
                    result = request;
                    max = priority;
                    resultIndex = index;
                }
                index++;
            }
            // resultIndex is an int, so this removes by position rather than by object.
            this.requests.remove(resultIndex);
            return result;
        }
    }
    
    public boolean removeDuplicate(QueuedRequest request) {
        synchronized (this.queueLock) {
            Iterator<QueuedRequest> iterator = requests.iterator();
            while (iterator.hasNext()) {
                QueuedRequest queued = iterator.next();
                // This path needs its flag on and unrestricted globals; it skips the request
                // itself by identity and removes the first entry with an equal cache key.
                if (FeatureFlags.dedupeByCacheKey.getValue() && !AdGlobals.getInstance().isRestricted()) {
                    if (request == queued) {
                        continue;
                    }
                    if (queued.getCacheKey().equals(request.getCacheKey())) {
                        iterator.remove();
                        return true;
                    }
                } else {
                    // Otherwise an entry goes only if the URL flag is on, isAllowed is false, it
                    // is another object and its URL matches.
                    if (!FeatureFlags.dedupeByUrl.getValue() || AdGlobals.getInstance().isAllowed() || request == queued || !queued.getUrl().equals(request.getUrl())) {
                        continue;
                    }
                    iterator.remove();
                    return true;
                }
            }
            return false;
        }
    }
    
    public boolean contains(QueuedRequest request) {
        synchronized (queueLock) {
            return requests.contains(request);
        }
    }
    
    public void addRequest(QueuedRequest request) {
        synchronized (this.queueLock) {
            // At ten or more the head entry is evicted first.
            if (this.requests.size() >= 10) {
                int size = this.requests.size();
                StringBuilder sb = new StringBuilder(41);
                sb.append("Queue is full, current size = ").append(size);
                AdLog.logInfo(sb.toString());
                this.requests.remove(0);
            }
            
            int n = this.sequenceNumber;
            this.sequenceNumber = n + 1;
            request.setSequenceNumber(n);
            this.requests.add(request);
        }
    }
    
}
