package app.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Callbacks of a binding, told of each rebind pass through the notifier given at construction.
 */
public class CallbackRegistry<C, T, A> {

    /**
     * Delivers one notification to one callback.
     */
    public abstract static class NotifierCallback<C, T, A> {
        public abstract void onNotifyCallback(C callback, T sender, int arg, A arg2);
    }

    private final List<C> callbacks = new ArrayList<C>();
    private final NotifierCallback<C, T, A> notifier;

    public CallbackRegistry(NotifierCallback<C, T, A> notifier) {
        this.notifier = notifier;
    }

    public synchronized void add(C callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    /**
     * Callbacks added or removed while notifying take effect from the next notification.
     */
    @SuppressWarnings("unchecked")
    public void notifyCallbacks(T sender, int arg, Object arg2) {
        List<C> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<C>(callbacks);
        }
        for (C callback : snapshot) {
            notifier.onNotifyCallback(callback, sender, arg, (A) arg2);
        }
    }
}
