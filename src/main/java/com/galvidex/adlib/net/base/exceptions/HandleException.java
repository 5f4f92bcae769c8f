package com.galvidex.adlib.net.base.exceptions;

/**
 * An ad library request whose response could not be handled.
 */
public class HandleException extends Exception {

    public HandleException(String message) {
        super(message);
    }

    public HandleException(Throwable cause) {
        super(cause);
    }

    public HandleException(String message, Throwable cause) {
        super(message, cause);
    }
}
