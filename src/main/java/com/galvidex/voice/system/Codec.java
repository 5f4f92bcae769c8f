package com.galvidex.voice.system;

/**
 * Audio codec to use, or AUTO_SELECT to let the library choose. The names are the ones the
 * "getCodec" device setting holds.
 */
public enum Codec {
    AUTO_SELECT,
    OPUS,
    ILBC,
    SPEEX,
    G729,
    PCMU,
    PCMA
}
