package com.galvidex.adlib.net.base.exceptions;

/**
 * An ad library request cancelled while it ran.
 */
public class RequestCancelledException extends RuntimeException {

    public RequestCancelledException() {
        super("Request cancelled");
    }
}
