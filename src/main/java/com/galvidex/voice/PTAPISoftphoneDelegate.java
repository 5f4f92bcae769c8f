/*
 * Callback side of the softphone, covering registration, call state, hold, sound, connection
 * quality, statistics, battery, logs and messaging. Every method has an Event action with a
 * matching name, such as onCallStateChanged with CALL_STATE_CHANGED and onTyping with
 * ON_TYPING_EVENT. Calls are named by string id, except where the whole PTAPICallBase is passed.
 */
package com.galvidex.voice;

import com.galvidex.voice.system.BatteryInfo;
import com.galvidex.voice.system.CallStatisticsSnapshot;
import com.galvidex.voice.system.RegistrationState;

import java.util.List;

/**
 * Receives everything the softphone reports.
 */
public interface PTAPISoftphoneDelegate {
    void onRegistrationStateChanged(RegistrationState state, RegistrationInfo registrationInfo);

    void onCallStateChanged(String callId, CallState callState, boolean isHdAllowed, CallStatisticsSnapshot callStatistics);

    void onHoldStateChanged(String callId);

    void onIncomingCall(PTAPICallBase call);

    void onConnectionQualityChanged(ConnectionQuality connectionQuality, NetworkType networkType);

    void onSoundChanged(String callId, boolean isMute, boolean isSpeakerOn);

    void onException(Throwable t);

    void onCallEstablished(PTAPICallBase call);

    void onCallStatisticsUpdated(String callId, CallStatisticsSnapshot callStatistics);

    void onBatteryStateChanged(BatteryInfo batteryInfo);

    void onLogEventsFetched(List<LogEvent> logEvents);

    void onTyping(String remoteAccountId, boolean isTyping, String appData);

    void onMessagePing(String xmpHeaderValue, String appData);
}
