package com.galvidex.voice.exceptions;

/**
 * The client library could not dial a DTMF tone.
 */
public class DialDTMFException extends RuntimeException {
    public DialDTMFException(String message) {
        super(message);
    }
}
