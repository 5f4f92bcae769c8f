package com.galvidex.voice.exceptions;

/**
 * A call cannot be placed while another is in progress.
 */
public class PlaceCallFailedCallInProgressException extends RuntimeException {
    public PlaceCallFailedCallInProgressException() {
        super("A call is already in progress");
    }
}
