package com.galvidex.adlib.net.base.exceptions;

/**
 * An ad library request answered with an HTTP status outside 2xx.
 */
public class InvalidResponseException extends Exception {

    private final int responseCode;

    public InvalidResponseException(int responseCode) {
        super("Invalid response code: " + responseCode);
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
