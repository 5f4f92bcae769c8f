package com.galvidex.voice.exceptions;

/**
 * The client library could not end a call.
 */
public class TerminateCallException extends RuntimeException {
    public TerminateCallException(String message) {
        super(message);
    }
}
