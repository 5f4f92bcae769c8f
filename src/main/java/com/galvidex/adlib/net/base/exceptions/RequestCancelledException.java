package com.galvidex.adlib.net.base.exceptions;

import java.io.IOException;

/**
 * An ad library request cancelled while it ran.
 */
public class RequestCancelledException extends IOException {

    public RequestCancelledException() {
        super("Request cancelled");
    }
}
