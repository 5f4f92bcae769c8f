package com.galvidex.voice.exceptions;

/**
 * Ending or rejecting a call failed.
 */
public class RejectIncomingCallException extends RuntimeException {
    public RejectIncomingCallException(String message) {
        super(message);
    }
}
