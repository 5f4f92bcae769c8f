package com.galvidex.voice.system;

/**
 * SIP registration state of the softphone.
 */
public enum RegistrationState {
    NOT_REGISTERED,
    REGISTERING,
    REGISTERED
}
