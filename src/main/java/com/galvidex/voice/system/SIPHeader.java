package com.galvidex.voice.system;

/**
 * A SIP header read from a call: its name and value.
 */
public class SIPHeader {
    private final String mName;
    private final String mValue;

    public SIPHeader(String name, String value) {
        mName = name;
        mValue = value;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }
}
