package com.galvidex.voice;

/**
 * Why a call ended. The value is the code reported in the call log.
 */
public enum CallDisposition {
    NOT_TERMINATED(0),
    TERMINATED_BY_CLIENT(1),
    TERMINATED_BY_REMOTE(2),
    TERMINATED_SERVER_ERROR(3),
    TERMINATED_BY_NO_BALANCE(4),
    TERMINATED_BY_NO_ROUTE_FOUND(5),
    TERMINATED_BY_RESTRICTED_NUMBER(6),
    TERMINATED_BY_TOO_EXPENSIVE(7),
    TERMINATED_BY_NO_EMERGENCY_CALLS(8);

    private final int mValue;

    CallDisposition(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
