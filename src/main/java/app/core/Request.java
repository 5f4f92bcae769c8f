/*
 * Base for queued requests: each one gets a unique id, a priority for ordering and a status code.
 * execute first lets a restriction policy or a mock switch turn the request away. Otherwise it
 * runs the subclass's process between queue.markStarted and markFinished. handleError turns any
 * throwable into codes on the Message, and deliver hands the Message on. Once a request is
 * cancelled, every setStatus call throws, which is how a cancellation stops a running execute.
 */
package app.core;

import android.os.Message;

import com.galvidex.common.messaging.HandleException;
import com.galvidex.common.messaging.InvalidResponseException;
import com.galvidex.common.net.AuthorizationException;
import com.galvidex.common.net.requests.RequestCancelledException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.logging.Level;

/**
 * Runs as a Callable through execute() and orders by priority for the queue. compareTo casts its
 * argument, so comparing with anything that is not a Request throws ClassCastException.
 */
public abstract class Request implements Callable, Comparable
{
    private RequestCallback listener;
    private int requestId;
    // 0 idle, 100 enqueued, 200 executing, 300 finished, 400 delivered, -100 cancelled
    private int status;
    private int requestType;
    private boolean silent;
    private boolean background;
    private boolean persistent;
    /**
     * Shared across threads, so it is incremented under the Request.class lock; the first request
     * gets id 1.
     */
    private static int idCounter = 0;
    /**
     * Compared with Integer.compareTo, so ordering is ascending: priority 0 sorts before 5.
     */
    private Integer priority;
    /**
     * Used for the policy check, markStarted/markFinished and removal on cancel; enqueue and the
     * fallback in deliver use the EventBus singleton instead.
     */
    private EventBus queue;

    @Override
    public Object call() throws Exception {
        return execute();
    }
    
    @Override
    public int compareTo(Object second) {
        return comparePriority((Request) second);
    }
    
    protected Request(EventBus q, int type) {
    	priority = 0;
    	
        queue = q;
        requestType = type;
        synchronized (Request.class) {
            requestId = ++idCounter;
        }
        
        // Runs inside the constructor, so an override of shouldLog sees subclass fields that are
        // not yet assigned.
        if (shouldLog()) {
            AppLogger.getInstance().log(Level.INFO, getClass().getSimpleName() + "("+ requestType +") / id = " + requestId);
        }
    }
    
    protected Request(int type) {
        this(EventBus.getInstance(), type);
    }

    public void setEventBus(EventBus q) {
        this.queue = q;
    }

    public void setListener(RequestCallback l)
    {
        this.listener = l;
    }
    
    public RequestCallback getListener() {
    	return listener;
    }

    protected void deliver(Message msg) {
        if (shouldLog()) {
            AppLogger.getInstance().logMessage(msg);
        }

        if (this.listener != null) {
            this.listener.onRequestCompleted(this, msg);
        } else {
            // Without a listener, the result goes to the EventBus singleton, not to the queue
            // field.
            EventBus.getInstance().onRequestCompleted(this, msg);
        }
    }

    public int getRequestType() {
        return this.requestType;
    }
    
    public int getStatus() {
    	return status;
    }

    public final Message execute() {
        Message msg = null;
        // Checked only for requests implementing Identifiable on a queue that is also a
        // RestrictionPolicy. A non-null rejection marks the request cancelled and returns it
        // without markStarted, process or deliver.
        if (this instanceof Identifiable && queue instanceof RestrictionPolicy) {
            Identifiable inst = (Identifiable) this;
            RestrictionPolicy pol = (RestrictionPolicy) queue;
            msg = BackgroundRestrictor.createRejectionMessage(inst, pol);
        }        
        if (msg != null) {
            setStatus(-100);
            return msg;
        }
        // A skipped mock also returns undelivered, with arg1 set to -11.
        if (MockingHelper.isMockedSkipped(requestType)) {
            msg = Message.obtain();
            msg.what = getRequestType();
            msg.arg1 = -11;
            setStatus(-100);
            AppLogger.getInstance().log(Level.INFO, "Skipping request " + requestType);
            return msg;
        }
        
        try {
            if (queue != null) {
                queue.markStarted(this);
            }
            msg = Message.obtain();
            msg.what = getRequestType();
            
            try {
                // If cancel ran before or during process, these setStatus calls throw
                // RequestCancelledException, which handleError records as arg1 -9.
                setStatus(200);
                process(msg);
                setStatus(300);
            } catch (Throwable e) {
                handleError(e, msg);
            }
            
            try {
                // A failing listener is only logged, so markFinished in the finally block still
                // runs.
                deliver(msg);
            } catch (Throwable e) {
                AppLogger.getInstance().logStackTrace(Level.SEVERE, e);
            }
            
            if (getStatus() != 0 && getStatus() != -100) {
                setStatus(400);
            }
        }
        finally {
            if (queue != null) {
                queue.markFinished(this);
            }
        }
        
        return msg;
    }
    
    /**
     * Runs the request on the calling thread, as execute() does, and returns its result message.
     */
    public final Message send() {
        return execute();
    }

    protected abstract void process(Message msg) throws Exception;

    protected void onIoFailure() {
        
    }
    
    /**
     * For example, a SocketTimeoutException is an IOException but not a FileNotFoundException, so
     * arg1 becomes -2. In every case, msg.obj ends up holding the throwable.
     */
    protected void handleError(Throwable e, Message msg) {
        if (e instanceof IOException) {
            if (e instanceof FileNotFoundException) {
                msg.arg1 = -7;
            } else {
                msg.arg1 = -2;
                
                // The onIoFailure hook runs and arg2 becomes -10 only while the network reports
                // connected; when offline, arg2 is left unchanged.
                if (AppConfig.networkMonitor.isConnected()) {
                    onIoFailure();
                    msg.arg2 = -10;
                }
            }
        } else if (e instanceof HandleException) {
            msg.arg1 = -5;
        } else if (e instanceof InvalidResponseException) {
            msg.arg1 = -4;
            msg.arg2 = ((InvalidResponseException) e).getResponseCode();
            // A 408 response also resets the default ConnectionManager before the error is
            // delivered.
            if (msg.arg2 == 408) {
                ConnectionManager.getDefault().reset();
            }
        } else if (e instanceof AuthorizationException) {
            msg.arg1 = -8;
        } else if (e instanceof RequestCancelledException) {
            msg.arg1 = -9;
        } else {
            msg.arg1 = -1;
        }
        
        AppLogger.getInstance().logStackTrace(Level.SEVERE, e);
        msg.obj = e;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean getSilent()
    {
        return this.silent;
    }
    
    protected abstract class RequestRef<R extends Request> {

        /**
         * The unchecked cast holds only when R is the enclosing request's own type.
         */
        @SuppressWarnings("unchecked")
        public R getOwner() {
            return (R)Request.this;
        }
    }
    
    protected void checkCancelled() {
        if (getStatus() == -100) {
            throw new RequestCancelledException();
        }
    }
    
    protected void setStatus(int status)
    {
        // Once status is -100, this method throws instead of changing it.
        checkCancelled();
        this.status = status;
    }
    
    public void enqueue() {
        StateChecks.requireExactState(this.status, 0);
        
        setStatus(100);
        // Submits to the EventBus singleton, whatever the queue field holds.
        EventBus.getInstance().submit(this);
    }
    
    public void startWithListener(RequestCallback l) {
        EventBus.getInstance().register(this, l);
    }

    public void cancel()
    {
        // Writes status directly, bypassing the check in setStatus, and removes the request from
        // its queue; calls after the first do nothing.
        if (status != -100) {
            status = -100;
            queue.remove(this);
        }
    }
    
    public boolean isPending() {
            // Idle, enqueued, executing and finished-but-undelivered requests all count as
            // pending.
            return status != -100 && status != 400;
    }
    
    
    public int comparePriority(Request second)
    {
        return priority.compareTo(second.getPriority());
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
    
    public void setBackground(boolean background) {
        this.background = background;
    }
    
    public boolean getBackground() {
        return background;
    }
    
    public boolean allowsRetry() {
        return true;
    }

    public boolean getPersistent()
    {
        return this.persistent;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }
}
