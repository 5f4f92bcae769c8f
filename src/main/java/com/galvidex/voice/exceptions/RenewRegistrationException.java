package com.galvidex.voice.exceptions;

/**
 * The client library could not renew the SIP registration.
 */
public class RenewRegistrationException extends RuntimeException {
    public RenewRegistrationException(String message) {
        super(message);
    }
}
