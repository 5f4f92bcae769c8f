package com.galvidex.voice.exceptions;

/**
 * A call with the same id is already in the call set.
 */
public class DuplicateCallIdException extends RuntimeException {
    public DuplicateCallIdException(String callId) {
        super("Duplicate call id: " + callId);
    }
}
