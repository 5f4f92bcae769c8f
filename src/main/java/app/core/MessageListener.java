package app.core;

import android.os.Message;

/**
 * Receives the result Message of a task run through RequestDispatcher, together with the task.
 */
public interface MessageListener {
    void handleMessage(BaseTask task, Message message);
}
