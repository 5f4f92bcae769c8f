/*
 * Softphone-wide contract: register a SIP account, place and look up calls (each returned as a
 * PTAPICallBase), drive shared audio state such as mute, hold and speaker, send DTMF, and handle
 * logs and the app's background or foreground changes. Many methods share a name with an
 * Event.INTENT_ACTION_SOFTPHONE_* action, such as register, place call, hold, toggle mute and dump
 * log. Every exception in its throws clauses extends RuntimeException, so callers are not forced
 * to catch any of them.
 */
package com.galvidex.voice;

import com.galvidex.voice.exceptions.CallNotFoundException;
import com.galvidex.voice.exceptions.PlaceCallFailedException;
import com.galvidex.voice.exceptions.SendDTMFException;
import com.galvidex.voice.system.SIPAccountInfo;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Contract of a softphone: registration, calls, audio and logs.
 */
public interface IPTAPISoftphone {
    void destroy();

    void registerWithSIPAccountInfo(SIPAccountInfo sipAccountInfo);

    void unregister();

    boolean isRegistered();

    void getRegistrationInfo();

    SIPAccountInfo getSIPAccountInfo();

    String getLibraryVersion();

    NetworkType getNetworkType();

    NetworkType getLastNetworkType();

    ConnectionQuality getLastConnectionQuality();

    boolean isNetworkConnected();

    boolean isPlaybackAllowed();

    boolean isVoIPAllowed();

    boolean isCarrierBlockingVoIP();

    boolean isNativeCallInProgress();

    PTAPICallBase placeCall(PhoneAddress to, PhoneAddress callerId);

    PTAPICallBase placeCall(PhoneAddress to, PhoneAddress callerId, boolean requestVideo);

    PTAPICallBase placeCall(PhoneAddress to, PhoneAddress callerId, boolean requestVideo, String userToken) throws PlaceCallFailedException;

    PTAPICallBase getActiveCall();

    ArrayList<PTAPICallBase> getActiveCallList();

    PTAPICallBase getCall(String callId) throws CallNotFoundException;

    boolean anyCallsInProgress();

    void endCalls();

    void mute();

    void unMute();

    void toggleMute();

    boolean isMuted();

    void hold();

    void unHold();

    void toggleHold();

    void toggleSpeakerOn();

    boolean isSpeakerOn();

    int getInCallStream();

    void sendDTMF(Vector<DTMFTone> tones, int toneDurationMsec, int toneIntervalMsec) throws SendDTMFException;

    void dumpLog();

    void clearLog();

    String getLog();

    /**
     * Returns nothing; the only List<LogEvent> in these interfaces arrives through
     * PTAPISoftphoneDelegate.onLogEventsFetched.
     */
    void queryLogEvents();

    void handleBackground();

    void handleForeground();
}
