package com.galvidex.voice.exceptions;

/**
 * A character is not a DTMF tone.
 */
public class InvalidDTMFToneException extends RuntimeException {
    public InvalidDTMFToneException(String message) {
        super(message);
    }
}
