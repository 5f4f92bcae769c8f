/*
 * Base unit of work run by a dispatcher: runTask builds a Message tagged with the task's what
 * code, calls the subclass's run, turns any Throwable into error codes on that message and
 * delivers it to the callback. The state moves through 100 (enqueued), 200 (started), 210 and 220
 * (set in BaseRequest), 300 (run finished) and 400 (done), and -100 marks a cancel. Every setState
 * checks for -100 first, so a cancelled task throws RequestCancelledException at its next state
 * change. A RequestListener hears when the task starts, ends and is cancelled, and tasks compare
 * by priority.
 */
package app.core;

import android.os.Message;

import com.galvidex.adlib.net.base.exceptions.HandleException;
import com.galvidex.adlib.net.base.exceptions.InvalidResponseException;
import com.galvidex.adlib.net.base.exceptions.RequestCancelledException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.Callable;

public abstract class BaseTask implements Callable, Comparable {
    private RequestListener listener;
    private int what;
    private int retryLimit;
    private int id;
    private Integer priority;
    private int state;
    private MessageListener callback;
    private boolean finished;
    /**
     * Shared by all tasks; each constructor takes the next value, so ids start at 1.
     */
    private static int idCounter = 0;

    /**
     * Lets an executor run the task and receive the delivered Message as its result.
     */
    @Override
    public Object call() throws Exception {
        return runTask();
    }

    /**
     * Compares by priority only and in ascending order, so priority 0 sorts before 1 and equal
     * priorities compare as 0.
     */
    @Override
    public int compareTo(Object o) {
        return comparePriority((BaseTask)o);
    }

    protected BaseTask(final RequestListener listener, final int what) {
        priority = 0;
        this.listener = listener;
        this.what = what;
        id = ++idCounter;
        if (shouldLog()) {
            AdlibLogger.getInstance().debug(getLogArea(), getClass().getSimpleName() + "(" + what + ") / id = " + id);
        }
    }

    public void setRetryLimit(int limit){
        retryLimit = limit;
    }

    /**
     * Uses the RequestDispatcher singleton as the listener.
     */
    protected BaseTask(final int what) {
        this(RequestDispatcher.getInstance(), what);
    }

    public void setCallback(final MessageListener callback) {
        this.callback = callback;
    }

    /**
     * Without a callback the message is only logged.
     */
    protected void deliver(final Message message) {
        if (shouldLog()) {
            AdlibLogger.getInstance().logMessage(getLogArea(), message);
        }
        if (callback != null) {
            callback.handleMessage(this, message);
        }
    }

    public int getWhat() {
        return what;
    }

    public int getState() {
        return state;
    }

    public int getOrder() {
        return 1;
    }

    protected void onOffline() {

    }

    public AdlibLogger.LogArea getLogArea() {
        return AdlibLogger.LogArea.BASIC;
    }

    // maps the failure to an error code in arg1 (and a detail in arg2)
    protected void handleThrowable(final Throwable t, final Message message) {
        // FileNotFoundException is itself an IOException, so it is tested inside this branch and
        // gets -7, while other IOExceptions get -2. When AdUtils.isConnected() returns true,
        // onOffline runs and arg2 is set to -10. InvalidResponseException carries its response
        // code into arg2.
        if (t instanceof IOException) {
            if (t instanceof FileNotFoundException) {
                message.arg1 = -7;
            } else {
                message.arg1 = -2;
                if (AdUtils.isConnected()) {
                    onOffline();
                    message.arg2 = -10;
                }
            }
        } else if (t instanceof HandleException) {
            message.arg1 = -5;
        } else if (t instanceof InvalidResponseException) {
            message.arg1 = -4;
            message.arg2 = ((InvalidResponseException) t).getResponseCode();
        } else if (t instanceof RequestCancelledException) {
            message.arg1 = -9;
        } else {
            message.arg1 = -1;
        }
        AdlibLogger.getInstance().logThrowable(getLogArea(), t);
        // The Throwable itself travels in obj for callers that need the details.
        message.obj = t;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * onEnd runs in the finally block, so it follows onStart even when runTask throws.
     */
    public final Message runTask() {
        try {
            if (listener != null) {
                listener.onStart(this);
            }
            // If the task was cancelled before it started, this throws out of runTask and no
            // message is delivered.
            setState(200);
            final Message message = Message.obtain();
            message.what = getWhat();
            // setState(300) sits inside this try, so a cancel during run is caught here and
            // reported as -9.
            try {
                run(message);
                setState(300);
            } catch (Throwable t) {
                handleThrowable(t, message);
            }
            try {
                deliver(message);
            } catch (Throwable t) {
                // a failing callback must not break the task
                AdlibLogger.getInstance().logThrowable(getLogArea(), t);
            }
            if (getState() != 0) {
                // After a cancel, this setState throws RequestCancelledException out of runTask
                // once the message has already been delivered.
                setState(400);
            }
            return message;
        } finally {
            if (listener != null) {
                listener.onEnd(this);
            }
        }
    }

    public boolean isValid() {
        return true;
    }

    protected abstract void run(final Message onSuccess) throws Exception;

    // -100 is the cancelled state
    protected void checkCancelled() {
        if (getState() == -100) {
            throw new RequestCancelledException();
        }
    }

    /**
     * Refuses any change once the state is -100; cancel writes the field directly rather than
     * going through here.
     */
    protected void setState(int state) {
        checkCancelled();
        this.state = state;
    }

    /**
     * Marks the task as enqueued (100) before handing it to the dispatcher; EndpointJsonRequest
     * overrides this and skips the state change.
     */
    public void enqueue() {
        setState(100);
        RequestDispatcher.getInstance().submit(this);
    }

    public void submit(MessageListener callback) {
        RequestDispatcher.getInstance().submitTo(this, callback);
    }

    /**
     * Only the first cancel notifies the listener; later calls do nothing.
     */
    public void cancel() {
        if ((state != -100)) {
            state = -100;
            listener.onCancel(this);
        }
    }

    /**
     * False once the task is cancelled (-100) or done (400); a task that never started (state 0)
     * counts as active.
     */
    public boolean isActive() {
        return (state != -100) && (state != 400);
    }

    /**
     * Uses Integer.compareTo, which is negative when this task's priority is lower.
     */
    public int comparePriority(BaseTask task) {
        return priority.compareTo(task.getPriority());
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public boolean shouldLog() {
        return true;
    }

    /**
     * An inner rather than static class, so each result object is bound to the task that created
     * it and can read that task's fields, as DownloadRequest.ByteResult does.
     */
    protected abstract class ResultWrapper<R extends BaseTask> {
    }
}
