package com.galvidex.voice;

import com.galvidex.voice.exceptions.SendDTMFException;

import java.util.Vector;

/**
 * Plays keypad tones on the current call.
 */
public interface DTMFPlayer {
    void dialDTMF(DTMFTone tone);

    void sendDTMF(Vector<DTMFTone> tones) throws SendDTMFException;
}
