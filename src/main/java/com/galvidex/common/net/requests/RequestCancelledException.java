package com.galvidex.common.net.requests;

/**
 * Thrown when a cancelled request is moved to another state.
 */
public class RequestCancelledException extends RuntimeException {

    public RequestCancelledException() {
        super("Request cancelled");
    }
}
