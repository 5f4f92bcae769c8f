package com.galvidex.voice.exceptions;

/**
 * The client library could not toggle hold on a call.
 */
public class ToggleHoldException extends RuntimeException {
    public ToggleHoldException(String message) {
        super(message);
    }
}
