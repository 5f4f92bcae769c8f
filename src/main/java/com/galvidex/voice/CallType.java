package com.galvidex.voice;

/**
 * Direction of a call.
 */
public enum CallType {
    INCOMING,
    OUTGOING
}
