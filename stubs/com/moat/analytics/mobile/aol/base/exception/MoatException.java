// Stand-in for Moat's com.moat.analytics.mobile.aol.base.exception.MoatException (the viewability SDK's checked error).
package com.moat.analytics.mobile.aol.base.exception;

public class MoatException extends Exception {

    public MoatException(String message) {
        super(message);
    }
}
