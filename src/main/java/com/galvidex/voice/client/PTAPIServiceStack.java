/*
 * Runs a PTAPISoftphone inside an Android service and relays each of its delegate callbacks as a
 * broadcast Intent limited to this app's package, with the event data packed as extras. create and
 * reset hand their work to a new named thread. The internal methods, destroy and destroySoftphone
 * all lock on this object, so setting up, replacing and tearing down the softphone, the
 * ServiceTaskRunner and the PTAPIServiceReceiver happen one at a time. The softphone is built on
 * the current task runner and then attached to the receiver. Replacing the softphone first
 * destroys the old one, which broadcasts NOT_REGISTERED, and failures are logged and rebroadcast
 * as exception intents rather than thrown.
 */
package com.galvidex.voice.client;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.galvidex.voice.CallState;
import com.galvidex.voice.ConnectionQuality;
import com.galvidex.voice.LogEvent;
import com.galvidex.voice.NetworkType;
import com.galvidex.voice.PTAPICall;
import com.galvidex.voice.PTAPICallBase;
import com.galvidex.voice.PTAPISoftphone;
import com.galvidex.voice.PTAPISoftphoneDelegate;
import com.galvidex.voice.RegistrationInfo;
import com.galvidex.voice.system.BatteryInfo;
import com.galvidex.voice.system.BatteryState;
import com.galvidex.voice.system.CallStatisticsSnapshot;
import com.galvidex.voice.system.RegistrationState;
import com.galvidex.voice.system.SIPAccountInfo;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

class PTAPIServiceStack implements PTAPISoftphoneDelegate {

    private final Context mContext;
    /**
     * Not final because reset swaps in a new runner; softphones and scheduled stats tasks use
     * whichever runner is current when they are made.
     */
    private ServiceTaskRunner mServiceTaskRunner;
    private PTAPIServiceReceiver mServiceReceiver;
    /**
     * Null until the create thread finishes and again after destroySoftphone; every assignment to
     * it happens while holding the lock on this.
     */
    private PTAPISoftphone mSoftphone;
    private final PTAPILoggerDecorator mLogger;

    public PTAPIServiceStack(Context context) {
        mContext = context;
        // Each message from this class is prefixed with the simple class name and a colon before
        // it reaches the shared service logger.
        mLogger = new PTAPILoggerDecorator(PTAPIServiceLogger.get(), PTAPIServiceStack.class.getSimpleName() + " : ");
        mServiceTaskRunner = new ServiceTaskRunner();
        // The receiver is built here but only attached once createInternal has a softphone.
        mServiceReceiver = new PTAPIServiceReceiver(mContext, mServiceTaskRunner, this);
    }

    public void create(final SIPAccountInfo sipAccountInfo, final String userAgent, final String nameServer, final String querySettingsServer) {
        // The work runs off the caller's thread, so the caller gets no result; success or failure
        // shows up later only as broadcasts.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                createInternal(sipAccountInfo, userAgent, nameServer, querySettingsServer);
            }
        }, "PTAPIServiceStack.create");
        thread.start();
    }

    public void destroy() {
        synchronized (this) {
            try {
                // The receiver is detached first, then the runner is stopped, and only then is the
                // softphone torn down, which also broadcasts NOT_REGISTERED.
                mServiceReceiver.detach();
                mServiceTaskRunner.shutdownNow();
                destroySoftphone();
            } catch (Exception ex) {
                handleException("start", ex);
            }
        }
    }

    public void reset(final SIPAccountInfo sipAccountInfo, final String userAgent, final String nameServer, final String querySettingsServer, final boolean srvReset) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                resetInternal(sipAccountInfo, userAgent, nameServer, querySettingsServer, srvReset);
            }
        }, "PTAPIServiceStack.reset");
        thread.start();
    }

    private void resetInternal(SIPAccountInfo info, String userAgent, String nameServer,
            String querySettingsServer, boolean srvReset) {
        synchronized (this) {
            try {
                mServiceReceiver.detach();
                mServiceTaskRunner.shutdown();
                // the old task runner was shut down, so a new one is made before the new softphone,
                // which schedules on it; a new receiver follows
                mServiceTaskRunner = new ServiceTaskRunner();
                assert mSoftphone != null;

                // createSoftphone destroys the old softphone before building the new one, so
                // listeners see NOT_REGISTERED before the new registration starts.
                mSoftphone = createSoftphone(info, userAgent, nameServer, querySettingsServer, srvReset);
                mServiceReceiver = new PTAPIServiceReceiver(mContext, mServiceTaskRunner, this);
                mServiceReceiver.attach(mSoftphone); // subscribe
            } catch (Exception ex) {
                handleException("start", ex);
            }
        }
    }

    private void createInternal(SIPAccountInfo info, String userAgent, String nameServer, String querySettingsServer) {
        synchronized (this) {
            try {
                // srvReset is always false on first creation; only reset passes the caller's flag
                // through.
                mSoftphone = createSoftphone(info, userAgent, nameServer, querySettingsServer,
                        false);
                mServiceReceiver.attach(mSoftphone); // subscribe
            } catch (Exception ex) {
                handleException("start", ex);
            }

        }
    }

    /**
     * Destroys any current softphone, builds a new one bound to this delegate and the current task
     * runner, and starts registration with the account info. Returns null if construction throws;
     * if only registration throws, the built softphone is still returned. Either failure is
     * broadcast as an exception intent, and the caller stores the result in mSoftphone.
     */
    private PTAPISoftphone createSoftphone(SIPAccountInfo info, String userAgent, String nameServer, String querySettingsServer, boolean srvReset) {
        synchronized (this) {
            PTAPISoftphone softphone = null;
            try {
                // destroy an existing softphone
                destroySoftphone();
                // create a new one
                mLogger.log(Level.INFO, "Creating PTAPISoftphone...");
                softphone = new PTAPISoftphone(mContext, this, mServiceTaskRunner, info, mLogger.getPTAPILogger(), userAgent, nameServer, querySettingsServer, srvReset);

                softphone.registerWithSIPAccountInfo(info);
            } catch (Exception ex) {
                handleException("createClientStack", ex);
            }
            return softphone;
        }
    }

    /**
     * Synchronized on the same monitor as the blocks that call it, so the reentrant lock is
     * already held there. Does nothing when no softphone exists, so NOT_REGISTERED is broadcast at
     * most once per softphone.
     */
    private synchronized void destroySoftphone() {
        if (mSoftphone != null) {
            mLogger.log(Level.INFO, "Destroying PTAPISoftphone...");
            // The log is dumped before destroy, while the softphone still exists to produce it.
            mSoftphone.dumpLog();
            mSoftphone.destroy();
            mSoftphone = null;
            // Report NOT_REGISTERED directly so listeners reset their registration state.
            mLogger.log(Level.INFO, "Delegating NOT_REGISTERED");
            onRegistrationStateChanged(RegistrationState.NOT_REGISTERED, null);
        }
    }

    /**
     * Logs at FINEST with the given label, then forwards to onException so listeners also receive
     * the failure as a broadcast.
     */
    private void handleException(String where, Throwable ex) {
        mLogger.log(Level.FINEST, where, ex);
        onException(ex);
    }

    private void broadcast(Intent intent) {
        // setPackage restricts delivery to receivers in this app's own package, so other apps do
        // not get these intents.
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }

    // region PTAPISoftphoneDelegate

    @Override
    public void onRegistrationStateChanged(RegistrationState state, RegistrationInfo registrationInfo) {
        Intent intent = new Intent(Event.INTENT_ACTION_REGISTRATION_STATE_CHANGED);
        // Enum values travel as their toString names, here and in the other callbacks, so
        // receivers must map them back by name.
        intent.putExtra("registration_state", state.toString());
        // registrationInfo is null when called from destroySoftphone, so that broadcast carries
        // only the state.
        if (registrationInfo != null) {
            intent.putExtra("registration_info", registrationInfo.toJSON());
        }
        broadcast(intent);
    }

    @Override
    public void onCallStateChanged(String callId, CallState callState, boolean isHdAllowed, CallStatisticsSnapshot callStatistics) {
        mLogger.log(Level.FINEST, "==> onCallStateChanged (Service) (deliver intent)");
        Intent intent = new Intent(Event.INTENT_ACTION_CALL_STATE_CHANGED);
        intent.putExtra("call_id", callId);
        intent.putExtra("call_state", callState.toString());
        intent.putExtra("is_hd_allowed", isHdAllowed);
        // Statistics are serialized to a JSON string by the snapshot itself before being added.
        intent.putExtra("call_statistics", callStatistics.toJSON());
        broadcast(intent);
    }

    @Override
    public void onHoldStateChanged(String callId) {
        // Hold states are read from the softphone at broadcast time; if it does not return a call
        // for this id, nothing is broadcast.
        PTAPICall call = mSoftphone.getCall(callId);
        if (call != null) {
            Intent intent = new Intent(Event.INTENT_ACTION_CALL_HOLD_STATE_CHANGED);
            intent.putExtra("call_id", callId);
            intent.putExtra("local_hold_state", call.getLocalHoldState().toString());
            intent.putExtra("remote_hold_state", call.getRemoteHoldState().toString());
            broadcast(intent);
        }
    }

    @Override
    public void onIncomingCall(PTAPICallBase call) {
        Intent intent = new Intent(Event.INTENT_ACTION_INCOMING_CALL);
        intent.putExtra("call_id", call.getCallId());
        intent.putExtra("phone_address", call.getPhoneAddress().getNumber());
        intent.putExtra("call_type", call.getCallType().toString());
        intent.putExtra("call_id", call.getCallId());
        broadcast(intent);
        // One second after the incoming-call broadcast, a stats update task for this call runs on
        // the current task runner; the call is cast to PTAPICall for it.
        UpdateStatsTask increment = new UpdateStatsTask(mContext, mServiceTaskRunner, (PTAPICall) call);
        mServiceTaskRunner.schedule(increment, 1, TimeUnit.SECONDS);
    }

    @Override
    public void onConnectionQualityChanged(ConnectionQuality connectionQuality, NetworkType networkType) {
        Intent intent = new Intent(Event.INTENT_ACTION_CONNECTION_QUALITY_CHANGED);
        intent.putExtra("connection_quality", connectionQuality.toString());
        intent.putExtra("network_type", networkType.toString());
        broadcast(intent);
    }

    @Override
    public void onSoundChanged(String callId, boolean isMute, boolean isSpeakerOn) {
        Intent intent = new Intent(Event.INTENT_ACTION_SOUND_CHANGED);
        intent.putExtra("call_id", callId);
        intent.putExtra("is_mute", isMute);
        intent.putExtra("is_speaker_on", isSpeakerOn);
        broadcast(intent);
    }

    @Override
    public void onException(Throwable t) {
        Intent intent = new Intent(Event.INTENT_ACTION_EXCEPTION);
        // Throwable is Serializable, so the exception object itself is put into the intent.
        intent.putExtra("exception", t);
        broadcast(intent);
    }

    @Override
    public void onCallEstablished(PTAPICallBase call) {
        Intent intent = new Intent(Event.INTENT_ACTION_CALL_ESTABLISHED);
        intent.putExtra("call_id", call.getCallId());
        // Rate and credit values are sent alongside their is_*_known flags, so receivers get both
        // each value and whether it is known.
        intent.putExtra("call_established_time", call.getCallEstablishedTime());
        intent.putExtra("call_established_date", call.getCallEstablishedDate());
        intent.putExtra("sip_call_id", call.getSIPCallId());
        intent.putExtra("is_toll_free", call.isTollFree());
        intent.putExtra("is_call_rate_known", call.isCallRateKnown());
        intent.putExtra("is_available_credits_known", call.isAvailableCreditsKnown());
        intent.putExtra("call_rate", call.getCallRate());
        intent.putExtra("available_credits", call.getAvailableCredits());
        broadcast(intent);
    }

    @Override
    public void onCallStatisticsUpdated(String callId, CallStatisticsSnapshot callStatistics) {
        mLogger.log(Level.FINEST, "==> onCallStatisticsUpdated (Service) (deliver intent)");
        Intent intent = new Intent(Event.INTENT_ACTION_CALL_STATISTICS);
        intent.putExtra("call_id", callId);
        intent.putExtra("call_statistics", callStatistics.toJSON());
        broadcast(intent);
    }

    @Override
    public void onBatteryStateChanged(BatteryInfo batteryInfo) {
        Intent intent = new Intent(Event.INTENT_ACTION_BATTERY_STATE_CHANGED);
        // The raw int from BatteryInfo is mapped through BatteryState.fromInt and sent by name;
        // the level is sent as returned.
        intent.putExtra("battery_state", BatteryState.fromInt(batteryInfo.getBatteryState()).toString());
        intent.putExtra("battery_level", batteryInfo.getBatteryLevel());
        broadcast(intent);
    }

    @Override
    public void onLogEventsFetched(List<LogEvent> logEvents) {
        Intent intent = new Intent(Event.INTENT_ACTION_LOG_EVENTS_FETCHED);
        // The whole list becomes one JSON string, so receivers must deserialize it with a
        // compatible parser; an empty list gives "[]".
        Gson gson = new Gson();
        String eventsAsString = gson.toJson(logEvents);
        intent.putExtra("log_events", eventsAsString);
        broadcast(intent);
    }

    @Override
    public void onTyping(String remoteAccountId, boolean isTyping, final String appData) {
        // Typing and message ping events carry only their strings and flags; app_data is passed
        // through unchanged.
        Intent intent = new Intent(Event.INTENT_ACTION_ON_TYPING_EVENT);
        intent.putExtra("account_id", remoteAccountId);
        intent.putExtra("is_typing", isTyping);
        intent.putExtra("app_data", appData);
        broadcast(intent);
    }

    @Override
    public void onMessagePing(String xmpHeaderValue, String appData) {
        Intent intent = new Intent(Event.INTENT_ACTION_ON_MESSAGE_PING_EVENT);
        intent.putExtra("xmp_header_value", xmpHeaderValue);
        intent.putExtra("app_data", appData);
        broadcast(intent);
    }
    // endregion

}
