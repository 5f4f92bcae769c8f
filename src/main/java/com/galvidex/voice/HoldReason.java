package com.galvidex.voice;

/**
 * Why a call is put on hold: by the user, or because a native (cellular) call came in.
 */
public enum HoldReason {
    USER,
    NATIVE_CALL
}
