package app.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

/**
 * An abstract controller for handling messages to be handled within activity or fragment context
 */
public abstract class ActivityHandlerController implements MessageListener {

    /**
     * Handler() binds to the looper of the constructing thread, so controllers must be created on
     * a thread that has one. All posted messages run on that thread.
     */
    protected Handler handler = new Handler();

    /**
     * A reference to an activity.
     */
    protected Activity activity;

    /**
     * Constructor.
     *
     * @param activity the activity
     */
    protected ActivityHandlerController(Activity activity) {
        this.activity = activity;
    }

    /**
     * Handle generic message that is already in activity (fragment) context. The message should not expect response
     * from current activity.
     *
     * @param message the message to handle
     * @return true, if the message handled, false if the message will be handled by the next registered handler
     */
    public boolean onActivityMessage(Message message) {
        return false;
    }

    /**
     * Handle priority message that is already in activity (fragment) context.
     *
     * @param message the message to handle
     * @return true, if the priority handled, false if the message will be handled by the next registered handler
     */
    public boolean onPriorityMessage(Message message) {
        return false;
    }

    /**
     * Dispatch message that is in activity (fragment) context.
     *
     * @param message the message to dispatch
     * @return always false
     */
    public boolean dispatchMessage(Message message) {
        // Error messages go to the priority hook and everything else to the generic one. The
        // hooks' return values are not passed on.
        if (AdMessageNames.isErrorMessage(message)) {
            onPriorityMessage(message);
        } else {
            onActivityMessage(message);
        }
        return false;
    }

    @Override
    public void handleMessage(BaseTask task, Message message) {
        // For a valid task, a copy of the message is queued on the handler, since it runs later.
        // Otherwise the message is dispatched at once on the calling thread.
        if (!isActivityFinished()) {
            if (task.isValid()) {
                sendMessage(Message.obtain(message));
            } else {
                dispatchMessage(message);
            }
        }
    }

    /**
     * Send an empty message with the given what.
     *
     * @param what the what
     */
    public void sendWhat(int what) {
        postWhatDelayed(what, 0);
    }

    protected void postWhatDelayed(int what, long delay) {
        Message message = Message.obtain(handler);
        message.what = what;
        postMessageDelayed(message, delay);
    }

    /**
     * Send message.
     *
     * @param message the message
     */
    public void sendMessage(Message message) {
        postMessageDelayed(message, 0);
    }

    protected void postMessageDelayed(Message message, long delay) {
        if (delay == 0) {
            handler.post(new MessageRunnable(message));
        } else {
            handler.postDelayed(new MessageRunnable(message), delay);
        }
    }

    /**
     * A null activity counts as finished, so once a subclass clears it, every queued or incoming
     * message is dropped.
     */
    protected boolean isActivityFinished() {
        if (activity == null) {
            return true;
        }
        return activity.isFinishing();
    }

    private class MessageRunnable implements Runnable {

        private Message message;

        public MessageRunnable(Message msg) {
            message = msg;
        }

        @Override
        public void run() {
            // Checked again at run time, because the activity can finish while the message waits
            // in the queue.
            if (!isActivityFinished()) {
                dispatchMessage(message);
            }
        }
    }
}
