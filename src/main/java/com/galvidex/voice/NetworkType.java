package com.galvidex.voice;

/**
 * Network the device is on. The value is the code reported in the call log.
 */
public enum NetworkType {
    UNKNOWN(0),
    NOT_CONNECTED(1),
    WIFI(2),
    MOBILE(3);

    private final int mValue;

    NetworkType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
