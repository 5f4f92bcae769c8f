package com.galvidex.voice.exceptions;

/**
 * The client library could not unregister.
 */
public class UnregisterException extends RuntimeException {
    public UnregisterException(String message) {
        super(message);
    }
}
