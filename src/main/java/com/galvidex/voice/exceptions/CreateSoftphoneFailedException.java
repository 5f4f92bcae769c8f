package com.galvidex.voice.exceptions;

/**
 * Building the softphone failed; the cause says why.
 */
public class CreateSoftphoneFailedException extends RuntimeException {
    public CreateSoftphoneFailedException(Throwable cause) {
        super(cause);
    }
}
