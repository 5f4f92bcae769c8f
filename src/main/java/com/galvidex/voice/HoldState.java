package com.galvidex.voice;

/**
 * Hold state of one side of a call.
 */
public enum HoldState {
    NOT_ON_HOLD,
    ON_HOLD
}
