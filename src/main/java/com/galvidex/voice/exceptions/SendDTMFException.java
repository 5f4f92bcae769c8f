package com.galvidex.voice.exceptions;

/**
 * Sending a sequence of DTMF tones stopped part way.
 */
public class SendDTMFException extends RuntimeException {
    public SendDTMFException(java.util.Vector<com.galvidex.voice.DTMFTone> tones, Throwable cause) {
        super("Failed to send DTMF tones " + tones, cause);
    }
}
