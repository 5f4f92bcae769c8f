package app.core;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.VolleyError;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Queue of VolleyRequests: one thread serves requests from the disk cache, a pool of threads runs
 * the rest over the network, and results are delivered on the main thread.
 */
public class NetworkRequestQueue {

    private final Cache cache;
    private final BaseNetwork network;
    private final int threadPoolSize;
    private final BlockingQueue<VolleyRequest<?>> cacheQueue = new LinkedBlockingQueue<VolleyRequest<?>>();
    private final BlockingQueue<VolleyRequest<?>> networkQueue = new LinkedBlockingQueue<VolleyRequest<?>>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public NetworkRequestQueue(Cache cache, BaseNetwork network, int threadPoolSize) {
        this.cache = cache;
        this.network = network;
        this.threadPoolSize = threadPoolSize;
    }

    /** Starts the cache thread (which first loads the disk cache) and the network threads. */
    public void start() {
        Thread cacheThread = new Thread("volley-cache") {
            @Override
            public void run() {
                cache.initialize();
                while (true) {
                    try {
                        serveFromCache(cacheQueue.take());
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        cacheThread.setDaemon(true);
        cacheThread.start();
        for (int i = 0; i < threadPoolSize; i++) {
            Thread networkThread = new Thread("volley-network-" + i) {
                @Override
                public void run() {
                    while (true) {
                        try {
                            serveFromNetwork(networkQueue.take());
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            };
            networkThread.setDaemon(true);
            networkThread.start();
        }
    }

    /** Requests that may use the cache are looked up there first; the others go to the network. */
    public <T> VolleyRequest<T> add(VolleyRequest<T> request) {
        if (request.shouldCache()) {
            cacheQueue.add(request);
        } else {
            networkQueue.add(request);
        }
        return request;
    }

    private void serveFromCache(VolleyRequest<?> request) {
        if (request.isCanceled()) {
            return;
        }
        CacheData entry = cache.get(request.getCacheKey());
        if (entry == null || entry.isExpired()) {
            // An expired entry is kept on the request so the network can revalidate it.
            request.setCacheEntry(entry);
            networkQueue.add(request);
            return;
        }
        try {
            NetworkResponse networkResponse = new NetworkResponse(200, BaseNetwork.cachedBody(entry), entry.headers, false);
            deliver(request, request.parseNetworkResponse(networkResponse));
        } catch (Exception e) {
            // An unreadable entry is fetched again.
            networkQueue.add(request);
        }
    }

    private <T> void serveFromNetwork(VolleyRequest<T> request) {
        if (request.isCanceled()) {
            return;
        }
        Response<T> response;
        try {
            NetworkResponse networkResponse = network.performRequest(request);
            response = request.parseNetworkResponse(networkResponse);
            if (response.isSuccess() && request.shouldCache() && response.cacheEntry != null) {
                cache.put(request.getCacheKey(), response.cacheEntry);
            }
        } catch (VolleyError error) {
            response = Response.error(error);
        } catch (Exception e) {
            response = Response.error(new VolleyError(e));
        }
        deliver(request, response);
    }

    private void deliver(final VolleyRequest<?> request, final Response<?> response) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (request.isCanceled()) {
                    return;
                }
                if (response.isSuccess()) {
                    request.deliver(response.result);
                } else {
                    request.deliverError(response.error);
                }
            }
        });
    }
}
