package com.galvidex.common.net;

/**
 * Thrown when the server answers 401: the request was not authorised.
 */
public class AuthorizationException extends RuntimeException {

    public AuthorizationException() {
        super("Not authorised");
    }
}
