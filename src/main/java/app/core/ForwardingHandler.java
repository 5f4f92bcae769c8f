/*
 * Android Handler that passes every message it receives to its target's dispatch. The no-argument
 * super constructor binds it to the Looper of the thread that creates it.
 */
package app.core;

import android.os.Handler;
import android.os.Message;

class ForwardingHandler extends Handler {

    final MessageTarget target;

    ForwardingHandler(MessageTarget target) {
        super();
        this.target = target;
    }

    public void handleMessage(Message message) {
        target.dispatch(message);
    }
}
