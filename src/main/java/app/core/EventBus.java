package app.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

/**
 * The app's message bus and request queue. Requests submitted here run on a priority-ordered pool;
 * their result Message goes to the callbacks registered for its what code (lowest priority value
 * first) and then to the global callbacks. Posted messages travel through the bus thread's Handler
 * and reach the same callbacks. Added filters decide whether an identifiable request may run.
 */
public class EventBus implements RequestCallback, RestrictionPolicy, MessageTarget {

    private static EventBus instance;

    private final Object lock = new Object();
    private final SparseArray<List<ListenerEntry>> listeners = new SparseArray<List<ListenerEntry>>();
    private final Set<RequestCallback> globalListeners = new LinkedHashSet<RequestCallback>();
    private final List<RestrictionPolicy> filters = new CopyOnWriteArrayList<RestrictionPolicy>();

    private final Map<Request, RequestFuture> waitingRequests = new HashMap<Request, RequestFuture>();
    private final Set<Request> runningRequests = new HashSet<Request>();

    private final ThreadPoolExecutor executor;
    private final Handler handler;

    public static synchronized EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    public static EventBus getDefault() {
        return getInstance();
    }

    protected EventBus() {
        int poolSize = Math.max(4, Runtime.getRuntime().availableProcessors());
        executor = new ThreadPoolExecutor(poolSize, poolSize, 0, TimeUnit.MILLISECONDS,
                new PriorityBlockingQueue<Runnable>());
        HandlerThread thread = new HandlerThread("EventBus");
        thread.start();
        handler = new Handler(thread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                dispatch(msg);
                return true;
            }
        });
    }

    /* Filters */

    public void addFilter(RestrictionPolicy filter) {
        if (!filters.contains(filter)) {
            filters.add(filter);
        }
    }

    /**
     * A request passes only when every added filter lets it through.
     */
    @Override
    public boolean checkRequest(Identifiable request) {
        for (RestrictionPolicy filter : filters) {
            if (!filter.checkRequest(request)) {
                return false;
            }
        }
        return true;
    }

    /* Registration */

    public void register(int what, RequestCallback listener) {
        register(what, listener, 0);
    }

    /**
     * A callback already registered for the code keeps its first priority.
     */
    public void register(int what, RequestCallback listener, int priority) {
        ListenerEntry entry = new ListenerEntry(listener, priority);
        synchronized (lock) {
            List<ListenerEntry> entries = listeners.get(what);
            if (entries == null) {
                entries = new ArrayList<ListenerEntry>();
                listeners.put(what, entries);
            }
            if (!entries.contains(entry)) {
                entries.add(entry);
                Collections.sort(entries);
            }
        }
    }

    public void addListener(int what, RequestCallback listener) {
        register(what, listener);
    }

    public void addListener(int what, RequestCallback listener, int priority) {
        register(what, listener, priority);
    }

    public void subscribe(int what, RequestCallback listener) {
        register(what, listener);
    }

    public void subscribe(int what, RequestCallback listener, int priority) {
        register(what, listener, priority);
    }

    public void subscribeDirect(int what, RequestCallback listener) {
        register(what, listener);
    }

    public void registerListener(int what, RequestCallback listener) {
        register(what, listener);
    }

    public void registerPriorityListener(int what, RequestCallback listener, int priority) {
        register(what, listener, priority);
    }

    /**
     * A global callback receives every message the bus delivers.
     */
    public void register(RequestCallback listener) {
        setListenerActive(listener, true);
    }

    public void registerListener(RequestCallback listener) {
        setListenerActive(listener, true);
    }

    public void setListenerActive(RequestCallback listener, boolean active) {
        if (listener == null) {
            return;
        }
        synchronized (lock) {
            if (active) {
                globalListeners.add(listener);
            } else {
                globalListeners.remove(listener);
            }
        }
    }

    /**
     * Runs the request with its own callback instead of the bus.
     */
    public void register(Request request, RequestCallback listener) {
        request.setListener(listener);
        request.enqueue();
    }

    public void unregister(int what, RequestCallback listener) {
        ListenerEntry entry = new ListenerEntry(listener, 0);
        synchronized (lock) {
            List<ListenerEntry> entries = listeners.get(what);
            if (entries != null) {
                entries.remove(entry);
            }
        }
    }

    public void unregisterListener(int what, RequestCallback listener) {
        unregister(what, listener);
    }

    public void unregister(RequestCallback listener) {
        unregister(listener, true);
    }

    /**
     * Removes the callback from every code; from the global callbacks too when alsoGlobal is true.
     */
    public void unregister(RequestCallback listener, boolean alsoGlobal) {
        ListenerEntry entry = new ListenerEntry(listener, 0);
        synchronized (lock) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.valueAt(i).remove(entry);
            }
            if (alsoGlobal) {
                globalListeners.remove(listener);
            }
        }
    }

    public void unregisterAll(RequestCallback listener) {
        unregister(listener, true);
    }

    public void unsubscribe(RequestCallback listener) {
        unregister(listener, true);
    }

    public void removeListener(RequestCallback listener) {
        unregister(listener, true);
    }

    /* Delivery */

    /**
     * Hands the message to the callbacks of its code, then to the global callbacks, on the calling
     * thread; a callback that is a view gets it on the main thread, the one thread that may touch
     * it (activities and fragments hand messages over to their own handlers). FailedRequestHandler
     * gets it on the bus thread, after what that thread is doing: it holds its lock through a
     * re-auth whose answer waits for the other callbacks' locks (TFService's), which the calling
     * thread may hold. A failing callback is logged and the rest still get the message.
     */
    @Override
    public void onRequestCompleted(final Request request, Message msg) {
        List<RequestCallback> targets = new ArrayList<RequestCallback>();
        synchronized (lock) {
            List<ListenerEntry> entries = listeners.get(msg.what);
            if (entries != null) {
                for (ListenerEntry entry : entries) {
                    targets.add(entry.listener);
                }
            }
            for (RequestCallback listener : globalListeners) {
                if (!targets.contains(listener)) {
                    targets.add(listener);
                }
            }
        }
        for (final RequestCallback listener : targets) {
            if (listener instanceof View && Looper.myLooper() != Looper.getMainLooper()) {
                final Message copy = Message.obtain(msg);
                ((View) listener).post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(listener, request, copy);
                    }
                });
            } else if (listener instanceof FailedRequestHandler) {
                final Message copy = Message.obtain(msg);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(listener, request, copy);
                    }
                });
            } else {
                deliver(listener, request, msg);
            }
        }
    }

    private static void deliver(RequestCallback listener, Request request, Message msg) {
        try {
            listener.onRequestCompleted(request, msg);
        } catch (Exception e) {
            AppLogger.getInstance().logStackTrace(Level.SEVERE, e);
        }
    }

    /**
     * Delivers the message now, on the calling thread.
     */
    @Override
    public void dispatch(Message msg) {
        new EventRequest(msg).execute();
    }

    public void dispatchId(int what) {
        Message msg = Message.obtain();
        msg.what = what;
        dispatch(msg);
        msg.recycle();
    }

    /**
     * Queues a copy of the message on the bus thread; the caller keeps its own message.
     */
    public void post(Message msg) {
        Message copy = Message.obtain();
        copy.copyFrom(msg);
        handler.sendMessage(copy);
    }

    public void post(int what) {
        handler.sendEmptyMessage(what);
    }

    public void postEvent(int what) {
        post(what);
    }

    public void sendEvent(int what) {
        post(what);
    }

    public void sendEmptyMessage(int what) {
        post(what);
    }

    public void postMessage(Message msg) {
        post(msg);
    }

    public void sendMessage(Message msg) {
        post(msg);
    }

    public void sendMessage(int what, Object obj) {
        handler.sendMessage(handler.obtainMessage(what, obj));
    }

    /* Request queue */

    public void submit(Request request) {
        RequestFuture future = new RequestFuture(request);
        synchronized (lock) {
            waitingRequests.put(request, future);
        }
        executor.execute(future);
    }

    public void postAll(List<? extends Request> requests) {
        for (Request request : requests) {
            request.enqueue();
        }
    }

    void markStarted(Request request) {
        synchronized (lock) {
            waitingRequests.remove(request);
            runningRequests.add(request);
        }
    }

    void markFinished(Request request) {
        synchronized (lock) {
            runningRequests.remove(request);
        }
    }

    /**
     * Takes a request that has not started yet out of the queue.
     */
    void remove(Request request) {
        RequestFuture future;
        synchronized (lock) {
            future = waitingRequests.remove(request);
        }
        if (future != null) {
            executor.remove(future);
        }
    }

    /**
     * Cancels every waiting and running request.
     */
    public void clearAll() {
        List<Request> requests;
        synchronized (lock) {
            requests = new ArrayList<Request>(waitingRequests.keySet());
            requests.addAll(runningRequests);
        }
        for (Request request : requests) {
            request.cancel();
        }
    }

    /**
     * Orders waiting requests by their priority.
     */
    private static class RequestFuture extends FutureTask<Object> implements Comparable<RequestFuture> {
        private final Request request;

        RequestFuture(Request request) {
            super(request);
            this.request = request;
        }

        @Override
        public int compareTo(RequestFuture another) {
            return request.comparePriority(another.request);
        }
    }

    /**
     * Equality uses the callback only, so a callback is found whatever its priority.
     */
    private static class ListenerEntry implements Comparable<ListenerEntry> {
        private final RequestCallback listener;
        private final int priority;

        ListenerEntry(RequestCallback listener, int priority) {
            this.listener = listener;
            this.priority = priority;
        }

        @Override
        public int compareTo(ListenerEntry another) {
            return priority < another.priority ? -1 : (priority == another.priority ? 0 : 1);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof ListenerEntry && listener.equals(((ListenerEntry) o).listener);
        }

        @Override
        public int hashCode() {
            return listener.hashCode();
        }
    }

    /**
     * Carries a posted message through the request path, so callbacks get it with a request like
     * any result.
     */
    private static class EventRequest extends Request {
        private final Message event;

        EventRequest(Message event) {
            super(event.what);
            this.event = event;
        }

        @Override
        protected void process(Message msg) {
            msg.copyFrom(event);
        }
    }
}
