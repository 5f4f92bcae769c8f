package com.galvidex.voice.exceptions;

/**
 * Changing the hold state of a call failed.
 */
public class HoldCallException extends RuntimeException {
    public HoldCallException(String message) {
        super(message);
    }
}
