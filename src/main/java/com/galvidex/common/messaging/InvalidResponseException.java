package com.galvidex.common.messaging;

/**
 * Thrown for an HTTP status the request layer does not accept; keeps the status code.
 */
public class InvalidResponseException extends Exception {
    private int responseCode;

    public InvalidResponseException(int responseCode) {
        super("Invalid response code: " + responseCode);
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
