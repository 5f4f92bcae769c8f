package app.core;

import android.os.Message;

/**
 * Takes a Message handed on by a ForwardingHandler.
 */
public interface MessageTarget {
    void dispatch(Message message);
}
