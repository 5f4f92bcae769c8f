package com.galvidex.common.messaging;

/**
 * Thrown while a request turns its response into the result message (unreadable or unparsable
 * body, failed batch entry).
 */
public class HandleException extends Exception {

    public HandleException(String message) {
        super(message);
    }

    public HandleException(Throwable cause) {
        super(cause);
    }
}
