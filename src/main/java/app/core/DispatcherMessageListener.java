package app.core;

import android.os.Message;

/**
 * A generic message listener responsible with handling messages raised in the application
 *
 */
public interface DispatcherMessageListener {
    /**
     * receives a message and acts upon it
     *
     * @param msg a new message
     */
    public void onMessage(Message msg);
}
