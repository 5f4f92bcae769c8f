package com.galvidex.voice.exceptions;

/**
 * Placing a call failed; the cause says why.
 */
public class PlaceCallFailedException extends RuntimeException {
    public PlaceCallFailedException(String number, Throwable cause) {
        super("Failed to place a call to " + number, cause);
    }
}
