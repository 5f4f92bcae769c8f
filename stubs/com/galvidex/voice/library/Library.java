// Stand-in for the native SIP client library of the voice engine (com.galvidex.voice.library), which can't be had here: a device-like softphone that registers, places and receives calls and reports back through SoftphoneObserver; the far end of a call is played through the receiveCall/answerRemotely/hangUpRemotely methods.
package com.galvidex.voice.library;

import android.content.Context;

import com.galvidex.voice.CallDisposition;
import com.galvidex.voice.SoftphoneObserver;
import com.galvidex.voice.configuration.CodecSettings;
import com.galvidex.voice.configuration.SIPProtocolConfiguration;
import com.galvidex.voice.system.AudioController;
import com.galvidex.voice.system.CpuArchitecture;
import com.galvidex.voice.system.DeviceSettings;
import com.galvidex.voice.system.SIPAccountInfo;
import com.galvidex.voice.system.SIPLogger;
import com.galvidex.voice.system.SIPProtocolType;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The client: one observer, one softphone at a time, and an event thread on which every report
 * to the observer is made, as the native library reports from its own thread.
 */
public final class Library {

    /** Time for a SIP request to reach the far end and its answer to come back. */
    static final long SIGNALLING_DELAY_MS = 100;

    static SoftphoneObserver sObserver;
    static NetworkReachability sNetworkReachability;
    static CodecSettings sCodecSettings;
    static SIPLogger sSipLogger;
    static SIPProtocolConfiguration sTcpConfiguration;
    static SIPProtocolConfiguration sUdpConfiguration;
    static SIPProtocolType sProtocolType;
    static String sUserAgent;
    static boolean sInBackground;
    private static ScheduledExecutorService sEvents;
    private static Softphone sSoftphone;

    private Library() {
    }

    public static synchronized void createClient(Context context, CodecSettings codecSettings, BatteryMonitor batteryMonitor,
                                                 NetworkReachability networkReachability, SoftphoneObserver observer,
                                                 AudioController audioController, SIPProtocolConfiguration tcpConfiguration,
                                                 SIPProtocolConfiguration udpConfiguration, SIPProtocolType protocolType,
                                                 CpuArchitecture cpuArchitecture, String iceConfiguration,
                                                 DeviceSettings deviceSettings, SIPLogger sipLogger, String userAgent,
                                                 String rInstance, String deviceType, String versionName, String xInstallId,
                                                 boolean useSrv, boolean reRegisterAfterCall, boolean rejectIfCallInProgress,
                                                 boolean toggleHoldOnIncomingCallConnect, boolean enableKeepAlive,
                                                 boolean primeRTP, boolean stayRegisteredInBackground,
                                                 int stayRegisteredMinBatteryLevel, int maxBackgroundRegistrationSeconds,
                                                 int minCallDurationSeconds, String serverName,
                                                 String qualityMonitorServerAddress, String networkTesterSRVAddress,
                                                 String srvCachePath, boolean hasLocalLogging) {
        sObserver = observer;
        sNetworkReachability = networkReachability;
        sCodecSettings = codecSettings;
        sSipLogger = sipLogger;
        sTcpConfiguration = tcpConfiguration;
        sUdpConfiguration = udpConfiguration;
        sProtocolType = protocolType;
        sUserAgent = userAgent;
        if (sEvents == null) {
            sEvents = Executors.newSingleThreadScheduledExecutor();
        }
    }

    public static synchronized Softphone createSoftphone(SIPAccountInfo sipAccountInfo, String srvCachePath) {
        sSoftphone = new Softphone(sipAccountInfo, srvCachePath);
        sSoftphone.register();
        return sSoftphone;
    }

    public static synchronized void destroy() {
        sSoftphone = null;
        sObserver = null;
        if (sEvents != null) {
            sEvents.shutdown();
            sEvents = null;
        }
    }

    public static void handleBackground() {
        sInBackground = true;
    }

    public static void handleForeground() {
        sInBackground = false;
    }

    static synchronized void post(Runnable event, long delayMs) {
        if (sEvents != null) {
            sEvents.schedule(event, delayMs, TimeUnit.MILLISECONDS);
        }
    }

    static synchronized SoftphoneObserver observer() {
        return sObserver;
    }

    /**
     * The library's call hash of a key: the hex SHA-1 digest of its UTF-8 bytes.
     */
    public static String getCallHash(String key) {
        try {
            byte[] digest = java.security.MessageDigest.getInstance("SHA-1").digest(key.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- The far end: a host playing the other party of calls ----

    /**
     * An INVITE from callerNumber reaches the registered softphone.
     * @return the new call's id, or null when no softphone is registered
     */
    public static String receiveCall(String callerNumber) {
        Softphone softphone = sSoftphone;
        return softphone != null && softphone.isRegistered() ? softphone.receiveCall(callerNumber) : null;
    }

    /** The called party answers an outgoing call. */
    public static void answerRemotely(String callId) {
        Softphone softphone = sSoftphone;
        Call call = softphone != null ? softphone.findCall(callId) : null;
        if (call != null) {
            call.remoteAnswered();
        }
    }

    /** The far end (the other party, or the server with its reason) ends the call. */
    public static void hangUpRemotely(String callId, CallDisposition disposition) {
        Softphone softphone = sSoftphone;
        Call call = softphone != null ? softphone.findCall(callId) : null;
        if (call != null) {
            call.remoteEnded(disposition);
        }
    }

    /** @return the DTMF tones the far end of the call has heard so far */
    public static String getDTMFHeard(String callId) {
        Softphone softphone = sSoftphone;
        Call call = softphone != null ? softphone.findCall(callId) : null;
        return call != null ? call.getDTMFSent() : "";
    }

    /** @return the softphone's calls' ids, newest last */
    public static String[] getCallIds() {
        Softphone softphone = sSoftphone;
        return softphone != null ? softphone.callIds() : new String[0];
    }
}
