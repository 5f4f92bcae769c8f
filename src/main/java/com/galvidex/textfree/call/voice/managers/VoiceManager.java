/*
 * Holds one shared manager that brings up the voice service and mirrors its state for the rest of
 * the app. initialize posts VoiceManagerInitTask, and runInitialization submits the credentials,
 * SIP configuration and balance requests. Each of the first two answers arrives in
 * onRequestCompleted, and startVoiceService only goes ahead once both are stored: it starts the
 * service the first time and re-registers after that. The call map, the pending outgoing call, the
 * registration state and the mute and speaker flags are written by the report handlers and read by
 * the public queries. An outgoing call lives in pendingOutgoingCall until its first state report
 * moves it into the map under the id the service gave it.
 */
package com.galvidex.textfree.call.voice.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;

import app.core.AppLogger;
import app.core.BalanceRequest;
import app.core.Request;
import app.core.BackgroundSleepTask;
import app.core.BackgroundTimerTask;
import app.core.CallBeginRequest;
import app.core.CallDurationReporter;
import app.core.CancelableGetRequest;
import app.core.EventBus;
import app.core.IncomingAlertManager;
import app.core.IncomingCallTask;
import app.core.LogCallEstablishedRequest;
import app.core.MessageDescriptions;
import app.core.P2pSipConnectRequest;
import app.core.ParseVoiceTask;
import app.core.PingerNotificationManager;
import app.core.PtapiLogForwarder;
import app.core.RequestCallback;
import app.core.SipConfig;
import app.core.SipCredentialsRequest;
import app.core.StringPair;
import app.core.VoiceManagerInitTask;

import com.galvidex.common.store.Preferences;
import com.galvidex.textfree.call.app.TFApplication;
import com.galvidex.textfree.call.app.TFService;
import com.galvidex.voice.CallDisposition;
import com.galvidex.voice.CallState;
import com.galvidex.voice.CallType;
import com.galvidex.voice.ConnectionQuality;
import com.galvidex.voice.DTMFTone;
import com.galvidex.voice.HoldState;
import com.galvidex.voice.NetworkType;
import com.galvidex.voice.PTAPICallBase;
import com.galvidex.voice.PTAPISoftphoneBase;
import com.galvidex.voice.PhoneAddress;
import com.galvidex.voice.RegistrationInfo;
import com.galvidex.voice.client.Event;
import com.galvidex.voice.client.PTAPICallAsync;
import com.galvidex.voice.client.PTAPIServiceLogger;
import com.galvidex.voice.exceptions.PlaceCallFailedException;
import com.galvidex.voice.system.CallStatisticsSnapshot;
import com.galvidex.voice.system.Codec;
import com.galvidex.voice.system.RegistrationState;
import com.galvidex.voice.system.SIPAccountInfo;
import com.galvidex.voice.system.SRVRecord;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.Vector;
import java.util.logging.Level;

/**
 * The app's side of calling. It gets the SIP account (credentials and SIP configuration) from
 * the server, starts the voice service with it and from then on talks to the service by intents:
 * commands go out through the voice library client, and everything the service reports comes
 * back to the voice listener, which keeps the calls, registration, quality and sound state here
 * and posts them on the EventBus (2038 call state, 2037 quality, 2172 sound).
 */
public class VoiceManager implements RequestCallback {

    /**
     * CallDurationReporter is posted this long, one minute, after a call becomes established.
     */
    private static final long CALL_DURATION_REPORT_DELAY_MS = 60000L;
    /**
     * BackgroundSleepTask is posted 5 seconds after a call terminates.
     */
    private static final long BACKGROUND_SLEEP_DELAY_MS = 5000L;
    /**
     * The local keypad tone lasts 150 ms, and its generator is released after twice that, 300 ms,
     * so the tone has ended before release.
     */
    private static final int DTMF_FEEDBACK_MS = 150;

    /**
     * Created by init or, failing that, by getInstance with the application, under the class lock
     * either way.
     */
    private static VoiceManager instance;

    /**
     * Holds the application context when there is one; the receiver registered in the constructor
     * is tied to it for the life of the manager.
     */
    private final Context context;
    /**
     * Main-looper handler for the call-duration, background-sleep and tone-release posts.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final VoiceLibrary voiceLibrary;
    private final VoiceListener voiceListener;
    private final IncomingCallHandler incomingCallHandler;

    /** Calls the service reported, by id, kept until cleaned up. */
    private final Map<String, PTAPICallAsync> calls = new LinkedHashMap<String, PTAPICallAsync>();
    /** An outgoing call placed but not yet named by the service. */
    private PTAPICallAsync pendingOutgoingCall;

    /**
     * Null until the first registration report and again after shutdown; isReady and isRegistered
     * return false while it is null.
     */
    private VoiceState voiceState;
    /**
     * Replaced on each quality report; UNKNOWN until the first one.
     */
    private ConnectionQuality connectionQuality = ConnectionQuality.UNKNOWN;
    private NetworkType networkType = NetworkType.UNKNOWN;
    private boolean muted;
    private boolean speakerOn;
    /**
     * Cleared when the service reports an exception while not registered, and set again by the
     * next REGISTERED report.
     */
    private boolean serverReachable = true;

    /**
     * startVoiceService needs both the credentials and the configuration, whichever answer arrives
     * last.
     */
    private StringPair sipCredentials;
    private SipConfig sipConfig;
    /**
     * Set once the service intent has been sent. getVoiceLibrary, shutdown, endAllCalls and the
     * registration commands check it.
     */
    private boolean serviceStarted;
    /**
     * Set by initialize and cleared by shutdown; together with restricted it decides
     * isCallingEnabled.
     */
    private boolean initialized;
    /**
     * While true, startVoiceService does nothing; initialize clears it.
     */
    private boolean restricted;
    private boolean active;
    private boolean lowMinutes;
    private boolean phoneNumberAssigned;
    private boolean connected = true;
    private boolean callScreenShown;
    /**
     * Loaded from preferences at construction and replaced by each balance answer.
     */
    private int minutesRemaining;
    private MediaPlayer ringtonePlayer;
    /**
     * Daemon timer for BackgroundTimerTask; replaced by each start of the service and cancelled by
     * shutdown.
     */
    private Timer backgroundTimer;

    private VoiceManager(Context context) {
        // Falls back to the given context when it has no application context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.voiceLibrary = new VoiceLibrary(this.context);
        this.voiceListener = new VoiceListener(this);
        this.incomingCallHandler = new IncomingCallHandler(this);
        this.minutesRemaining = Preferences.phonePrefs.getMinutesRemaining();

        PTAPIServiceLogger.setLogger(new PtapiLogForwarder());

        // The filter lists every report action that VoiceListener.onReceive handles.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Event.INTENT_ACTION_REGISTRATION_STATE_CHANGED);
        filter.addAction(Event.INTENT_ACTION_INCOMING_CALL);
        filter.addAction(Event.INTENT_ACTION_CALL_STATE_CHANGED);
        filter.addAction(Event.INTENT_ACTION_CALL_ESTABLISHED);
        filter.addAction(Event.INTENT_ACTION_CALL_HOLD_STATE_CHANGED);
        filter.addAction(Event.INTENT_ACTION_CALL_STATISTICS);
        filter.addAction(Event.INTENT_ACTION_CONNECTION_QUALITY_CHANGED);
        filter.addAction(Event.INTENT_ACTION_SOUND_CHANGED);
        filter.addAction(Event.INTENT_ACTION_EXCEPTION);
        filter.addAction(Event.INTENT_ACTION_ON_MESSAGE_PING_EVENT);
        // From API 33 on, the flag keeps other apps from sending to the receiver. Older versions
        // instead require senders to hold a permission named after the package.
        if (Build.VERSION.SDK_INT >= 33) {
            this.context.registerReceiver(voiceListener, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.context.registerReceiver(voiceListener, filter, this.context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }

        // Subscribes to the SIP credentials (2036) and SIP configuration (2171) answers, and to
        // 2097 and 2099, which onRequestCompleted reads as balance answers.
        EventBus.getInstance().register(2036, this);
        EventBus.getInstance().register(2171, this);
        EventBus.getInstance().register(2097, this);
        EventBus.getInstance().register(2099, this);
    }

    public static synchronized void init(Context context) {
        // Only the first context counts; later calls, and calls after getInstance has created the
        // manager, change nothing.
        if (instance == null) {
            instance = new VoiceManager(context);
        }
    }

    public static synchronized VoiceManager getInstance() {
        if (instance == null) {
            // Without an earlier init the manager is built from the application.
            instance = new VoiceManager(TFApplication.getTFApplication());
        }
        return instance;
    }

    // ---- accessors for the helper tasks ----

    public static void runInitialization(VoiceManager manager) {
        // Submits the three server requests that initialize defers through VoiceManagerInitTask.
        manager.requestSipAccount();
    }

    public static void putToSleep(VoiceManager manager) {
        // The service is only told to go to the background when no call is active, for example
        // when no new call started during the 5-second delay.
        if (!manager.isCallActive()) {
            manager.voiceLibrary.handleBackground();
        }
    }

    public static VoiceLibrary getVoiceLibrary(VoiceManager manager) {
        // Returns null until the service has been started, so helpers cannot send commands to a
        // service that is not running.
        return manager.serviceStarted ? manager.voiceLibrary : null;
    }

    public static void setRingtonePlayer(VoiceManager manager, MediaPlayer player) {
        manager.ringtonePlayer = player;
    }

    public static Handler getHandler(VoiceManager manager) {
        return manager.handler;
    }

    // ---- lifecycle ----

    /**
     * Fetches the SIP account from the server and, once both parts are in, starts the voice
     * service with it.
     */
    public void initialize() {
        // A fresh initialize lifts any restriction, so startVoiceService can run when both answers
        // come in.
        restricted = false;
        initialized = true;
        // Posted rather than run directly, so the requests go out later on the main thread.
        handler.post(new VoiceManagerInitTask(this));
    }

    private void requestSipAccount() {
        EventBus.getInstance().submit(new SipCredentialsRequest());
        EventBus.getInstance().submit(new P2pSipConnectRequest());
        // The balance is refreshed alongside the SIP account.
        refreshBalance();
    }

    public boolean isReady() {
        return voiceState != null && voiceState.isRegistered();
    }

    /**
     * Marks the voice data as current or not; when it is not, the balance is fetched again and the
     * service is asked for its registration.
     */
    public void setActive(boolean active) {
        // Only going inactive after initialize acts: the balance is fetched again and, if the
        // service runs, it is brought to the foreground and asked for registration.
        this.active = active;
        if (!active && initialized) {
            refreshBalance();
            if (serviceStarted) {
                voiceLibrary.handleForeground();
                voiceLibrary.queryRegistration();
            }
        }
    }

    /**
     * A call is announced by push: make sure the softphone is up and registered so the call can
     * reach it.
     */
    public void onIncomingCall() {
        // If the service never started, the whole initialize chain runs. Otherwise the running
        // service is woken and asked to report its registration.
        if (!serviceStarted) {
            initialize();
        } else {
            voiceLibrary.handleForeground();
            voiceLibrary.queryRegistration();
        }
    }

    public void shutdown() {
        // Calls are ended while serviceStarted is still true; after the reset below, endAllCalls
        // would do nothing.
        endAllCalls();
        if (serviceStarted) {
            // Unregisters before stopping, so the service can leave registration before it goes
            // down.
            voiceLibrary.unregister();
            voiceLibrary.stop();
        }
        if (backgroundTimer != null) {
            backgroundTimer.cancel();
            backgroundTimer = null;
        }
        if (ringtonePlayer != null) {
            ringtonePlayer.release();
            ringtonePlayer = null;
        }
        // Locked because the report handlers and the call queries also use the map.
        synchronized (calls) {
            calls.clear();
        }
        pendingOutgoingCall = null;
        sipCredentials = null;
        sipConfig = null;
        // With voiceState gone, isReady stays false until a new registration report arrives.
        voiceState = null;
        serviceStarted = false;
        initialized = false;
        callScreenShown = false;
    }

    public void setRestricted(boolean restricted) {
        this.restricted = restricted;
    }

    public boolean isCallingEnabled() {
        // Calling needs both an initialize and no restriction.
        return !restricted && initialized;
    }

    public void setPhoneNumberAssigned(boolean assigned) {
        phoneNumberAssigned = assigned;
        // Assigning a number starts initialization only when none has run; later calls just record
        // the flag.
        if (assigned && !initialized) {
            initialize();
        }
    }

    /**
     * The app left for good (removed from recents): without a call the softphone unregisters.
     */
    public void setConnected(boolean connected) {
        this.connected = connected;
        // With a call active, the softphone stays registered even when disconnected. Reconnecting
        // asks for the registration to be reported again.
        if (!connected && serviceStarted && !isCallActive()) {
            voiceLibrary.unregister();
        } else if (connected && serviceStarted) {
            voiceLibrary.queryRegistration();
        }
    }

    public void setCallScreenShown(boolean shown) {
        callScreenShown = shown;
    }

    // ---- balance ----

    private void refreshBalance() {
        // The answer is not handled in this method.
        EventBus.getInstance().submit(new CancelableGetRequest());
    }

    public void setLowMinutes(boolean lowMinutes) {
        this.lowMinutes = lowMinutes;
    }

    /**
     * This getter and the four below all return the stored minute count; getBalance widens it to a
     * float.
     */
    public int getMinutes() {
        return minutesRemaining;
    }

    public int getMinutesLeft() {
        return minutesRemaining;
    }

    public int getMinutesRemaining() {
        return minutesRemaining;
    }

    public int getRemainingMinutes() {
        return minutesRemaining;
    }

    public float getBalance() {
        return minutesRemaining;
    }

    // ---- state ----

    public VoiceState getVoiceState() {
        return voiceState;
    }

    public boolean isServerReachable() {
        return serverReachable;
    }

    public boolean isRegistered() {
        return voiceState != null && voiceState.isRegistered();
    }

    public boolean isNativeCallInProgress() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Both ringing and off-hook count as a native call; a missing telephony service counts as
        // none.
        return tm != null && tm.getCallState() != TelephonyManager.CALL_STATE_IDLE;
    }

    public ConnectionQuality getConnectionQuality() {
        return connectionQuality;
    }

    /**
     * Same value as getConnectionQuality.
     */
    public ConnectionQuality getQuality() {
        return connectionQuality;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isSpeakerOn() {
        return speakerOn;
    }

    // ---- calls ----

    public PTAPICallBase getActiveCall() {
        // Calls are scanned in the order they were reported, and the first one in progress wins; a
        // call still being placed comes last.
        synchronized (calls) {
            for (PTAPICallAsync call : calls.values()) {
                if (call.isInProgress()) {
                    return call;
                }
            }
        }
        PTAPICallAsync pending = pendingOutgoingCall;
        return pending != null && pending.isInProgress() ? pending : null;
    }

    /**
     * The call in progress, else the outgoing call being placed; null once the call has ended.
     */
    public PTAPICallBase getCurrentCall() {
        PTAPICallBase active = getActiveCall();
        if (active != null) {
            return active;
        }
        PTAPICallAsync pending = pendingOutgoingCall;
        return pending != null && pending.isInProgress() ? pending : null;
    }

    public PTAPICallBase getCallById(String callId) {
        // A null id means no call, without touching the map.
        if (callId == null) {
            return null;
        }
        synchronized (calls) {
            return calls.get(callId);
        }
    }

    /**
     * The call with this id; when asked again later (async) for a call not known yet, the call
     * being placed, whose id may still be on its way.
     */
    public PTAPICallBase resolveCall(String callId, Boolean async) {
        PTAPICallBase call = getCallById(callId);
        // The pending outgoing call stands in only when the caller asks async and the id is not in
        // the map yet.
        if (call == null && Boolean.TRUE.equals(async) && pendingOutgoingCall != null) {
            call = pendingOutgoingCall;
        }
        return call;
    }

    public boolean isCallActive() {
        // All of isCallInProgress, isOnCall, isInCall, hasActiveCall and
        // isActiveCallScreenAvailable below give this same answer.
        return getActiveCall() != null;
    }

    public boolean isCallInProgress() {
        return isCallActive();
    }

    public boolean isOnCall() {
        return isCallActive();
    }

    public boolean isInCall() {
        return isCallActive();
    }

    public boolean hasActiveCall() {
        return isCallActive();
    }

    public boolean isActiveCallScreenAvailable() {
        return isCallActive();
    }

    /**
     * Places a call through the voice service.
     * @return the call, or null when the softphone is not registered
     */
    public PTAPICallBase makeCall(String e164, String displayName, boolean usePstn) {
        // Only one call at a time: placing fails with null while unregistered or while another
        // call is in progress.
        if (!isReady() || isCallActive()) {
            return null;
        }
        // The call starts with an empty id; callFor gives it the service's id at the first state
        // report.
        final PTAPICallAsync call = new PTAPICallAsync(context, new PhoneAddress(e164), CallType.OUTGOING, "", usePstn);
        pendingOutgoingCall = call;
        // Each new call starts unmuted with the speaker off here, matching the unmute sent when
        // the last call ended.
        muted = false;
        speakerOn = false;
        AppLogger.getInstance().info("VoiceManager.makeCall to " + e164 + " (" + displayName + "), pstn = " + usePstn);
        // The intent carries the caller id from getCallerId, which is empty when none is known.
        voiceLibrary.placeCall(e164, getCallerId(), usePstn);
        return call;
    }

    private String getCallerId() {
        // Empty when the service or its number is not available.
        String number = TFService.getTFInstance() != null ? TFService.getTFInstance().getProfile().getPingerNumber() : null;
        return number != null ? number : "";
    }

    public void answerCall() {
        PTAPICallBase call = getCurrentCall();
        // An incoming call not yet answered; its ringing report may still be on its way.
        if (call != null && call.getCallType() == CallType.INCOMING && call.isInProgress() && !call.isEstablished()) {
            // The ringing alert stops before answering, so it cannot sound over the call.
            IncomingAlertManager.getInstance().stopAlert();
            call.answer();
        }
    }

    public void declineCall() {
        PTAPICallBase call = getCurrentCall();
        // The alert stops even when there is no call to reject, for example if the call ended
        // while ringing.
        IncomingAlertManager.getInstance().stopAlert();
        if (call != null && call.isInProgress()) {
            call.reject();
        }
    }

    public void endCall() {
        PTAPICallBase call = getCurrentCall();
        // Only a call still in progress is ended; an ended call stays until cleanupCall removes
        // it.
        if (call != null && call.isInProgress()) {
            call.endCall();
        }
    }

    public void endAllCalls() {
        if (serviceStarted) {
            voiceLibrary.endCalls();
        }
    }

    /**
     * Forgets calls that have ended.
     */
    public void cleanupCall() {
        synchronized (calls) {
            // Iterates over a copy of the keys so entries can be removed during the loop.
            for (String id : new ArrayList<String>(calls.keySet())) {
                if (!calls.get(id).isInProgress()) {
                    calls.remove(id);
                }
            }
        }
        if (pendingOutgoingCall != null && !pendingOutgoingCall.isInProgress()) {
            pendingOutgoingCall = null;
        }
        // Resetting this flag lets the next call show its screen again.
        callScreenShown = false;
    }

    public void toggleMute() {
        // Only the command is sent; muted changes when the service reports the new sound state.
        voiceLibrary.toggleMute();
    }

    public void toggleSpeaker() {
        // As with mute, speakerOn follows the service's report, not this call.
        voiceLibrary.toggleSpeaker();
    }

    /**
     * During an established call the tone goes to the other party; otherwise it is only played
     * here, as keypad feedback.
     */
    public void playDtmfTone(DTMFTone tone) {
        PTAPICallBase call = getActiveCall();
        // Tones reach the other party only on an established call; otherwise they are played
        // locally.
        if (call != null && call.isEstablished()) {
            voiceLibrary.dialDtmf(tone);
        } else {
            // MAX_VOLUME is 100, so the local tone plays at 80.
            ToneGenerator generator = new ToneGenerator(AudioManager.STREAM_DTMF, ToneGenerator.MAX_VOLUME * 80 / 100);
            generator.startTone(localTone(tone), DTMF_FEEDBACK_MS);
            // Each press makes its own generator, released by ToneRelease after 300 ms.
            handler.postDelayed(new ToneRelease(generator), DTMF_FEEDBACK_MS * 2);
        }
    }

    private static int localTone(DTMFTone tone) {
        // '*' maps to TONE_DTMF_S and '#' to TONE_DTMF_P. A digit is offset from TONE_DTMF_0: for
        // '7', 7 is added, giving TONE_DTMF_7, since the digit tone constants are consecutive.
        switch (tone) {
            case ASTERISK:
                return ToneGenerator.TONE_DTMF_S;
            case HASH:
                return ToneGenerator.TONE_DTMF_P;
            default:
                return ToneGenerator.TONE_DTMF_0 + (tone.getAsciiCode() - '0');
        }
    }

    /**
     * Releases the ToneGenerator once its tone is over; each generator gets its own instance.
     */
    private static class ToneRelease implements Runnable {
        private final ToneGenerator generator;

        ToneRelease(ToneGenerator generator) {
            this.generator = generator;
        }

        @Override
        public void run() {
            generator.release();
        }
    }

    // ---- server answers ----

    @Override
    public void onRequestCompleted(Request request, Message msg) {
        if (MessageDescriptions.isError(msg)) {
            // Only failed SIP account requests are logged. Any failure skips the switch, so a
            // failed half never reaches startVoiceService.
            if (msg.what == 2036 || msg.what == 2171) {
                AppLogger.getInstance().log(Level.WARNING, "VoiceManager: SIP account request " + msg.what + " failed");
            }
            return;
        }
        switch (msg.what) {
            case 2036:
                // Each half is stored and then the start is tried; whichever answer arrives second
                // actually starts the service.
                sipCredentials = ((SipCredentialsRequest.SipCredentialsResult) msg.obj).credentials;
                startVoiceService();
                break;
            case 2171:
                // The configuration is built from the answer's JSON before the start attempt.
                sipConfig = new SipConfig(((P2pSipConnectRequest.P2pSipConnectResult) msg.obj).getConfigJson());
                startVoiceService();
                break;
            case 2097:
            case 2099:
                // Balance answers only count when they carry a BalanceResult. The minutes are
                // stored in preferences, and then 2167 is posted.
                if (msg.obj instanceof BalanceRequest.BalanceResult) {
                    minutesRemaining = ((BalanceRequest.BalanceResult) msg.obj).getBalance();
                    Preferences.phonePrefs.setMinutesRemaining(minutesRemaining);
                    EventBus.getInstance().post(2167);
                }
                break;
            default:
                break;
        }
    }

    private void startVoiceService() {
        // Nothing happens until both halves are in and calling is not restricted.
        if (sipCredentials == null || sipConfig == null || restricted) {
            return;
        }
        final SIPAccountInfo info = buildSipAccountInfo(sipCredentials, sipConfig);
        // The same server address is passed as both the name server and the query-settings server.
        final String server = Preferences.General.getServerAddress();
        final String userAgent = PTAPISoftphoneBase.getUserAgentString(context.getPackageName(),
                TFApplication.getTFApplication().getVersionName(),
                String.valueOf(TFApplication.getTFApplication().getVersionCode()),
                Preferences.prefs.deviceStore.getClientId());
        // The first time, the service starts and the background timer is scheduled. Later answers,
        // such as a new configuration, re-register with the rebuilt account.
        if (!serviceStarted) {
            voiceLibrary.start(info, userAgent, server, server);
            serviceStarted = true;
            scheduleBackgroundTimer(sipConfig.getBackgroundRegistrationSeconds());
        } else {
            voiceLibrary.register(info);
        }
    }

    private SIPAccountInfo buildSipAccountInfo(StringPair credentials, SipConfig config) {
        final Vector<SRVRecord> records = new Vector<SRVRecord>();
        // A configuration without proxy servers gives an empty record list.
        if (config.getProxyServers() != null) {
            records.addAll(config.getProxyServers());
        }
        String ice;
        try {
            // ICE settings are sent as a small JSON object of the two flags; an empty string is
            // used if building it fails.
            ice = new JSONObject().put("p2pEnabled", config.isP2pEnabled()).put("turnEnabled", config.isTurnEnabled()).toString();
        } catch (JSONException e) {
            ice = "";
        }
        // The SIP configuration names the TCP registration SRV "stun" and the UDP one "turn".
        return new SIPAccountInfo(credentials.getFirst(), credentials.getSecond(),
                config.getTurnServer(), config.getStunServer(), config.getUdpServer(),
                config.getSipProtocolType(), records, ice, Preferences.prefs.deviceStore.getDeviceId(),
                false, true, false, true, false, config.isStayRegisteredInBackground(),
                config.getStayRegisteredBatteryLife(), config.getBackgroundRegistrationSeconds(), 0);
    }

    private void scheduleBackgroundTimer(int backgroundSeconds) {
        // Any earlier timer is cancelled first, so only one repeats.
        if (backgroundTimer != null) {
            backgroundTimer.cancel();
        }
        // For example, 300 seconds gives a first run after 300000 ms and then one every 300000 ms.
        // Zero or a negative value schedules nothing.
        if (backgroundSeconds > 0) {
            // A daemon thread, so the timer does not keep the process alive.
            backgroundTimer = new Timer("VoiceManager.background", true);
            backgroundTimer.schedule(new BackgroundTimerTask(this), backgroundSeconds * 1000L, backgroundSeconds * 1000L);
        }
    }

    // ---- service reports ----

    /**
     * The call with this id. Only a state report may name the outgoing call being placed: other
     * reports can still arrive for calls already forgotten.
     */
    private PTAPICallAsync callFor(String callId, boolean stateReport) {
        synchronized (calls) {
            // Looked up under the map lock, so adopting the pending call and inserting it happen
            // together.
            PTAPICallAsync call = calls.get(callId);
            if (call == null && stateReport && pendingOutgoingCall != null) {
                // The first state report about the call being placed gives it its id.
                call = pendingOutgoingCall;
                call.setCallId(callId);
                calls.put(callId, call);
                pendingOutgoingCall = null;
            }
            return call;
        }
    }

    void onRegistrationStateChanged(RegistrationState state, RegistrationInfo registrationInfo) {
        // A new snapshot replaces the old one on every report; the network type carries over from
        // the last quality report.
        voiceState = new VoiceState(this, state, registrationInfo);
        voiceState.networkType = networkType;
        if (state == RegistrationState.REGISTERED) {
            serverReachable = true;
        }
    }

    void onIncomingCall(String callId, String number) {
        // The incoming call is keyed by the service's own id at once, so every later report finds
        // it.
        final PTAPICallAsync call = new PTAPICallAsync(context, new PhoneAddress(number), CallType.INCOMING, callId, false);
        synchronized (calls) {
            calls.put(callId, call);
        }
        // Each incoming call starts unmuted with the speaker off.
        muted = false;
        speakerOn = false;
        incomingCallHandler.onIncomingCall(call);
    }

    void onCallStateChanged(String callId, CallState state, boolean isHdAllowed, CallStatisticsSnapshot statistics) {
        // Reports for unknown ids are dropped, unless the pending outgoing call can take the id.
        final PTAPICallAsync call = callFor(callId, true);
        if (call == null) {
            return;
        }
        call.onCallStateChanged(state, isHdAllowed, statistics);
        // When the call connects, the ringing alert stops, the call is logged and reported to the
        // server, and its duration report is scheduled.
        if (state == CallState.ESTABLISHED) {
            IncomingAlertManager.getInstance().stopAlert();
            EventBus.getInstance().submit(new LogCallEstablishedRequest(call));
            // The registration host goes with the call when known, else an empty string.
            EventBus.getInstance().submit(new CallBeginRequest(call, voiceState != null ? voiceState.getRegistrationHost() : ""));
            handler.postDelayed(new CallDurationReporter(this, call), CALL_DURATION_REPORT_DELAY_MS);
        } else if (state == CallState.TERMINATED) {
            IncomingAlertManager.getInstance().stopAlert();
            // The last statistics are stored under the call type's name, such as OUTGOING or
            // INCOMING.
            Preferences.callStatistics.set(call.getCallType().name(), statistics);
            // The voice service keeps its mute across calls: the next call starts unmuted there too.
            voiceLibrary.unmute();
            muted = false;
            speakerOn = false;
            // After the delay, the service goes to the background unless another call is active by
            // then.
            handler.postDelayed(new BackgroundSleepTask(this), BACKGROUND_SLEEP_DELAY_MS);
        }
        // The ongoing-call notification follows the call: shown while it rings and runs, gone once it ends.
        PingerNotificationManager.handleCallStatusNotification(call, null);
        // Sent after the local updates, so receivers of 2038 see the call's new state.
        EventBus.getInstance().sendMessage(2038, call);
        // statistics is never null here, since VoiceListener uses an empty snapshot when the
        // report carries none.
        if (state == CallState.TERMINATED && statistics.getCallDisposition() == CallDisposition.TERMINATED_BY_NO_BALANCE) {
            // The server refused the call for lack of minutes: the screens show the insufficient balance warning (1).
            EventBus.getInstance().sendMessage(2098, Integer.valueOf(1));
        }
    }

    void onCallEstablished(String callId, long establishedTime, Date establishedDate, String sipCallId, boolean isTollFree,
                           boolean isCallRateKnown, boolean isAvailableCreditsKnown, int callRate, int availableCredits) {
        // Non-state reports never adopt the pending call, so reports about calls already cleaned
        // up are dropped.
        final PTAPICallAsync call = callFor(callId, false);
        if (call != null) {
            call.onCallEstablished(establishedTime, establishedDate, sipCallId, isTollFree, isCallRateKnown,
                    isAvailableCreditsKnown, callRate, availableCredits);
        }
    }

    void onHoldStateChanged(String callId, HoldState local, HoldState remote) {
        final PTAPICallAsync call = callFor(callId, false);
        if (call != null) {
            call.onHoldStateChanged(local, remote);
        }
    }

    void onCallStatistics(String callId, CallStatisticsSnapshot statistics) {
        final PTAPICallAsync call = callFor(callId, false);
        if (call != null) {
            call.onUpdateCallStatistics(statistics);
        }
    }

    void onConnectionQualityChanged(ConnectionQuality quality, NetworkType networkType) {
        connectionQuality = quality;
        // Also written into the current VoiceState, so isCarrierBlockingVoIP sees the new network
        // at once.
        this.networkType = networkType;
        if (voiceState != null) {
            voiceState.networkType = networkType;
        }
        EventBus.getInstance().post(2037);
    }

    void onSoundChanged(boolean isMute, boolean isSpeakerOn) {
        // The flags follow the service's report, which is how toggleMute and toggleSpeaker take
        // effect here.
        muted = isMute;
        speakerOn = isSpeakerOn;
        // The new flags travel in the message bundle under key_is_muted and key_is_speaker.
        Message message = Message.obtain();
        message.what = 2172;
        Bundle data = new Bundle();
        data.putBoolean("key_is_muted", isMute);
        data.putBoolean("key_is_speaker", isSpeakerOn);
        message.setData(data);
        EventBus.getInstance().post(message);
    }

    void onException(Throwable t) {
        AppLogger.getInstance().log(Level.WARNING, "VoiceManager: voice service error", t);
        final PTAPICallAsync pending = pendingOutgoingCall;
        // A failed placement ends the pending call locally: it is terminated with a server-error
        // disposition and announced like any call state change.
        if (t instanceof PlaceCallFailedException && pending != null) {
            // The call never reached the softphone: it ends here with a server error.
            pendingOutgoingCall = null;
            // Every count in the synthetic snapshot is zero, and the codec is left to auto-select.
            pending.onCallStateChanged(CallState.TERMINATED, false, new CallStatisticsSnapshot("", NetworkType.UNKNOWN,
                    CallDisposition.TERMINATED_SERVER_ERROR, Codec.AUTO_SELECT, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
            EventBus.getInstance().sendMessage(2038, pending);
        } else if (!isReady()) {
            serverReachable = false;
        }
    }

    void onMessagePing(String appData) {
        if (appData != null) {
            // Parsing runs on the shared thread pool, off the main thread; a null payload is
            // ignored.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new ParseVoiceTask(voiceListener, appData));
        }
    }

    /**
     * The registration the voice service last reported, with the network it is on.
     */
    public static class VoiceState {
        private final VoiceManager manager;
        private final RegistrationState registrationState;
        private final RegistrationInfo registrationInfo;
        /**
         * Package-private so the manager can update it after each quality report without building
         * a new snapshot.
         */
        NetworkType networkType = NetworkType.UNKNOWN;

        VoiceState(VoiceManager manager, RegistrationState registrationState, RegistrationInfo registrationInfo) {
            this.manager = manager;
            this.registrationState = registrationState;
            this.registrationInfo = registrationInfo;
        }

        public boolean isRegistered() {
            return registrationState == RegistrationState.REGISTERED;
        }

        public RegistrationState getRegistrationState() {
            return registrationState;
        }

        /**
         * True when on mobile data the softphone could not register: the carrier is taken to
         * block VoIP.
         */
        public boolean isCarrierBlockingVoIP() {
            // Both conditions must hold: on Wi-Fi or an unknown network a failed registration is
            // not taken as carrier blocking.
            return networkType == NetworkType.MOBILE && registrationState == RegistrationState.NOT_REGISTERED;
        }

        public boolean isNativeCallInProgress() {
            return manager.isNativeCallInProgress();
        }

        String getRegistrationHost() {
            if (registrationInfo == null) {
                return "";
            }
            // Returns the text between the '@' and the last '/': "user@host/tcp" gives "host".
            // Without an '@', or with the '/' before it, the whole string comes back.
            String uri = registrationInfo.toString();
            int at = uri.indexOf('@');
            int slash = uri.lastIndexOf('/');
            return at >= 0 && slash > at ? uri.substring(at + 1, slash) : uri;
        }
    }

    /**
     * Client of the voice service: starts and stops it and sends it commands as intents.
     */
    public static class VoiceLibrary {
        private final Context context;

        VoiceLibrary(Context context) {
            this.context = context;
        }

        void start(SIPAccountInfo info, String userAgent, String nameServer, String querySettingsServer) {
            Intent intent = new Intent();
            // The service is started by an explicit class name, with the account sent as JSON.
            intent.setClassName(context, "com.galvidex.voice.client.PTAPIService");
            intent.putExtra("sip_account_info", info.toJSON());
            intent.putExtra("user_agent", userAgent);
            intent.putExtra("name_server", nameServer);
            intent.putExtra("query_settings_server", querySettingsServer);
            context.startService(intent);
        }

        void stop() {
            Intent intent = new Intent();
            intent.setClassName(context, "com.galvidex.voice.client.PTAPIService");
            context.stopService(intent);
        }

        void register(SIPAccountInfo info) {
            // Re-registers a running service with a new account, without restarting it.
            Intent intent = new Intent(Event.INTENT_ACTION_SOFTPHONE_REGISTER);
            intent.putExtra("sip_account_info", info.toJSON());
            send(intent);
        }

        void unregister() {
            send(new Intent(Event.INTENT_ACTION_SOFTPHONE_UNREGISTER));
        }

        void queryRegistration() {
            send(new Intent(Event.INTENT_ACTION_SOFTPHONE_REG_INFO));
        }

        void placeCall(String number, String callerId, boolean usePstn) {
            Intent intent = new Intent(Event.INTENT_ACTION_SOFTPHONE_PLACE_CALL);
            intent.putExtra("phone_address", number);
            intent.putExtra("caller_id", callerId);
            intent.putExtra("use_pstn", usePstn);
            send(intent);
        }

        void endCalls() {
            send(new Intent(Event.INTENT_ACTION_SOFTPHONE_END_CALLS));
        }

        void toggleMute() {
            send(new Intent(Event.INTENT_ACTION_SOFTPHONE_TOGGLE_MUTE));
        }

        void unmute() {
            send(new Intent(Event.INTENT_ACTION_SOFTPHONE_UNMUTE));
        }

        void toggleSpeaker() {
            send(new Intent(Event.INTENT_ACTION_SOFTPHONE_TOGGLE_SPEAKER_ON));
        }

        void dialDtmf(DTMFTone tone) {
            Intent intent = new Intent(Event.INTENT_ACTION_SOFTPHONE_DIAL_DTMF);
            intent.putExtra("dtmf_tone", tone.name());
            send(intent);
        }

        public void handleBackground() {
            send(new Intent(Event.INTENT_ACTION_SOFTPHONE_HANDLE_BACKGROUND));
        }

        void handleForeground() {
            send(new Intent(Event.INTENT_ACTION_SOFTPHONE_HANDLE_FOREGROUND));
        }

        private void send(Intent intent) {
            // The package is set, so each command broadcast reaches only receivers in this app.
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
    }

    /**
     * Receives what the voice service reports and hands it to the manager.
     */
    public static class VoiceListener extends BroadcastReceiver {
        final VoiceManager voiceManager;

        VoiceListener(VoiceManager voiceManager) {
            this.voiceManager = voiceManager;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // An intent without an action is ignored.
            if (action == null) {
                return;
            }
            // A malformed report is logged and dropped instead of crashing the receiver. For
            // example, valueOf throws on an unknown enum name and on a missing extra.
            try {
                if (action.equals(Event.INTENT_ACTION_REGISTRATION_STATE_CHANGED)) {
                    String info = intent.getStringExtra("registration_info");
                    // The registration info is optional and is passed as null when absent.
                    voiceManager.onRegistrationStateChanged(RegistrationState.valueOf(intent.getStringExtra("registration_state")),
                            info != null ? RegistrationInfo.fromJSON(info) : null);
                } else if (action.equals(Event.INTENT_ACTION_INCOMING_CALL)) {
                    voiceManager.onIncomingCall(intent.getStringExtra("call_id"), intent.getStringExtra("phone_address"));
                } else if (action.equals(Event.INTENT_ACTION_CALL_STATE_CHANGED)) {
                    String stats = intent.getStringExtra("call_statistics");
                    // A state report without statistics gets an empty snapshot, so
                    // onCallStateChanged never sees null.
                    voiceManager.onCallStateChanged(intent.getStringExtra("call_id"),
                            CallState.valueOf(intent.getStringExtra("call_state")),
                            intent.getBooleanExtra("is_hd_allowed", false),
                            stats != null ? CallStatisticsSnapshot.fromJSON(stats) : new CallStatisticsSnapshot());
                } else if (action.equals(Event.INTENT_ACTION_CALL_ESTABLISHED)) {
                    voiceManager.onCallEstablished(intent.getStringExtra("call_id"),
                            intent.getLongExtra("call_established_time", 0),
                            (Date) intent.getSerializableExtra("call_established_date"),
                            intent.getStringExtra("sip_call_id"),
                            intent.getBooleanExtra("is_toll_free", false),
                            intent.getBooleanExtra("is_call_rate_known", false),
                            intent.getBooleanExtra("is_available_credits_known", false),
                            intent.getIntExtra("call_rate", 0),
                            intent.getIntExtra("available_credits", 0));
                } else if (action.equals(Event.INTENT_ACTION_CALL_HOLD_STATE_CHANGED)) {
                    voiceManager.onHoldStateChanged(intent.getStringExtra("call_id"),
                            HoldState.valueOf(intent.getStringExtra("local_hold_state")),
                            HoldState.valueOf(intent.getStringExtra("remote_hold_state")));
                } else if (action.equals(Event.INTENT_ACTION_CALL_STATISTICS)) {
                    voiceManager.onCallStatistics(intent.getStringExtra("call_id"),
                            CallStatisticsSnapshot.fromJSON(intent.getStringExtra("call_statistics")));
                } else if (action.equals(Event.INTENT_ACTION_CONNECTION_QUALITY_CHANGED)) {
                    voiceManager.onConnectionQualityChanged(ConnectionQuality.valueOf(intent.getStringExtra("connection_quality")),
                            NetworkType.valueOf(intent.getStringExtra("network_type")));
                } else if (action.equals(Event.INTENT_ACTION_SOUND_CHANGED)) {
                    voiceManager.onSoundChanged(intent.getBooleanExtra("is_mute", false), intent.getBooleanExtra("is_speaker_on", false));
                } else if (action.equals(Event.INTENT_ACTION_EXCEPTION)) {
                    // The service sends its exception as a serializable extra.
                    voiceManager.onException((Throwable) intent.getSerializableExtra("exception"));
                } else if (action.equals(Event.INTENT_ACTION_ON_MESSAGE_PING_EVENT)) {
                    voiceManager.onMessagePing(intent.getStringExtra("app_data"));
                }
            } catch (RuntimeException e) {
                AppLogger.getInstance().log(Level.WARNING, "VoiceManager: bad voice event " + action, e);
            }
        }
    }

    /**
     * Brings up the call screen for a call coming in.
     */
    public static class IncomingCallHandler {
        public final VoiceManager voiceManager;

        IncomingCallHandler(VoiceManager voiceManager) {
            this.voiceManager = voiceManager;
        }

        void onIncomingCall(PTAPICallBase call) {
            // Starts IncomingCallTask with the caller's number and the call, passing TRUE as its
            // one argument.
            new IncomingCallTask(this, call.getPhoneAddress().getNumber(), call).execute(new Boolean[] {Boolean.TRUE});
        }
    }
}
