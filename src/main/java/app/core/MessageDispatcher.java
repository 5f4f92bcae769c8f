package app.core;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Dispatches a message to it's listeners
 */
public class MessageDispatcher {

    private static MessageDispatcher instance;

    /**
     * a map of messages to listener entries. Each entry represents a class that listens
     * to a specific message. There is a 1:N relation between a message id and the listener, e.g. a message can have
     * multiple listeners.
     */
    private static Map<Integer, List<ListenerEntry>> listeners = new HashMap<Integer, List<ListenerEntry>>();

    private final Object lock = new Object();

    /**
     * Handler() binds to the Looper of the thread that creates it. The first creation must
     * therefore happen on a thread that has one.
     */
    private static MessageHandler uiHandler;

    private static LinkedBlockingDeque<Runnable> taskQueue;

    private static ThreadPoolExecutor executor;

    /**
     * A Handler that dispatches messages to the registered listeners,
     * so that listeners don't need a Handler of their own.
     */
    public static class MessageHandler extends Handler {
        /**
         * dispatches a message to it's listeners
         */
        @Override
        public void handleMessage(Message msg) {
            // Listeners are called on this handler's looper thread. Every MessageHandler routes
            // through the same singleton, so it does not matter which instance posted.
            MessageDispatcher.getInstance().dispatch(msg);
        }
    }

    /**
     * This is a helper class used to keep messages and listeners associated. Each message can have
     * multiple listeners so we use this entry to build a list of messages.
     */
    static class ListenerEntry implements Comparable {
        /**
         * Allows comparing the priority of two objects
         */
        @Override
        public int compareTo(Object another) {
            // Throws ClassCastException when compared with anything that is not a ListenerEntry.
            return compareByPriority((ListenerEntry) another);
        }

        //the actual runnable listener
        private DispatcherMessageListener listener;
        //the priority of the entry
        private Integer priority;


        /**
         * Default constructor. Allows priority object creation
         *
         * @param listener a valid execution listener.
         */
        public ListenerEntry(DispatcherMessageListener listener) {
            this.listener = listener;
            // Priority is always 0 here, so the stable Collections.sort keeps listeners in
            // insertion order.
            this.priority = 0;
        }

        /**
         * Compare the priorities of the current object with a given one.
         *
         * @param listener a valid priority listeener object
         * @return a valid integer value if success.
         */
        public int compareByPriority(ListenerEntry listener) {
            return priority.compareTo(listener.priority);
        }

        /**
         * send the message to the listener
         *
         * @param msg object to be dispatched
         */
        public void notifyListener(Message msg) {
            listener.onMessage(msg);
        }
    }

    /**
     * Creates the worker pool and the ui handler
     */
    public MessageDispatcher() {
        // The constructor overwrites the static queue, pool and handler. Senders that captured an
        // earlier handler keep using it.
        taskQueue = new LinkedBlockingDeque<Runnable>();
        // Core size equals max size and the queue is unbounded. Extra tasks wait in the queue and
        // never add threads beyond the pool size.
        executor = new ThreadPoolExecutor(getPoolSize(), getPoolSize(), 0, TimeUnit.MILLISECONDS, taskQueue);
        uiHandler = new MessageHandler();
    }

    /**
     * @return a single instance of this class
     */
    public static MessageDispatcher getInstance() {
        if (instance == null) {
            instance = new MessageDispatcher();
        }
        return instance;
    }

    /**
     * @return the handler that dispatches messages to the listeners
     */
    public static MessageHandler getUiHandler() {
        if (uiHandler == null) {
            uiHandler = new MessageHandler();
        }
        return uiHandler;
    }

    /**
     * Adds a message listener to the listers queue
     *
     * @param messageId a valid message id
     * @param listener  a valid execution listener
     */
    public void addListener(int messageId, DispatcherMessageListener listener) {
        addEntry(messageId, new ListenerEntry(listener));
    }

    /**
     * adds a listener to the listeners pool
     */
    public void addEntry(int messageId, ListenerEntry listener) {
        synchronized (lock) {
            List<ListenerEntry> entries = listeners.get(messageId);
            if (entries == null) {
                entries = new ArrayList<ListenerEntry>();
                listeners.put(messageId, entries);
            }

            // ListenerEntry keeps identity equality, so only the very same entry object is
            // rejected as a duplicate.
            if (!entries.contains(listener)) {
                entries.add(listener);
                Collections.sort(entries);
            }
        }
    }

    /**
     * Dispatches the message to all it's listeners
     *
     * @param msg the message to be dispatched
     */
    public void dispatch(Message msg) {
        // Messages whose id has no listeners are dropped. Listeners run in list order.
        List<ListenerEntry> entries = listeners.get(msg.what);
        if (entries != null && !entries.isEmpty()) {
            for (ListenerEntry entry : entries) {
                entry.notifyListener(msg);
            }
        }
    }

    private int getPoolSize() {
        int numberOfProcessors = Runtime.getRuntime().availableProcessors();
        // At least 4 threads: 2 CPUs give 4 threads, 8 CPUs give 8.
        if (numberOfProcessors < 4) {
            numberOfProcessors = 4;
        }
        return numberOfProcessors;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
