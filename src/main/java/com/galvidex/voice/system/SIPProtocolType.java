package com.galvidex.voice.system;

/**
 * Transport used for SIP signalling.
 */
public enum SIPProtocolType {
    UDP,
    TCP,
    AUTO_SELECT
}
