/*
 * Lower-level counterpart of PTAPISoftphoneDelegate. Registration arrives as a raw SIP status code
 * rather than a RegistrationState, an incoming call as the library's Call object, and log events
 * as an array instead of a list.
 */
package com.galvidex.voice;

/**
 * Events the client library reports about registration and calls.
 */
public interface SoftphoneObserver {
    void handleRegistrationStateChanged(int sipStatusCode);

    void handleIncomingCall(String callId, com.galvidex.voice.library.Call call);

    void handleCallStateChanged(String callId, CallState callState, boolean isConferenceCall);

    void handleCallMediaState(String callId);

    void handleConnectionQualityChanged(ConnectionQuality connectionQuality, NetworkType networkType);

    void handleLogEvents(LogEvent[] events);

    void handleTypingEvent(String remoteAccountId, boolean isTyping, String appData);

    void handleMessagePing(String xmpHeaderValue, String appData);
}
