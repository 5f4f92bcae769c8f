package com.galvidex.voice.exceptions;

/**
 * No call with the given id is known.
 */
public class CallNotFoundException extends RuntimeException {
    public CallNotFoundException(String callId) {
        super("Call not found: " + callId);
    }
}
