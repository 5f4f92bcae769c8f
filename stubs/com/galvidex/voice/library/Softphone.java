// Stand-in for the native SIP client library of the voice engine (com.galvidex.voice.library): one registered SIP account with its calls.
package com.galvidex.voice.library;

import com.galvidex.voice.CallState;
import com.galvidex.voice.CallType;
import com.galvidex.voice.LogEvent;
import com.galvidex.voice.NetworkType;
import com.galvidex.voice.SoftphoneObserver;
import com.galvidex.voice.exceptions.DialDTMFException;
import com.galvidex.voice.exceptions.RenewRegistrationException;
import com.galvidex.voice.exceptions.UnregisterException;
import com.galvidex.voice.system.RegistrationState;
import com.galvidex.voice.system.SIPAccountInfo;
import com.galvidex.voice.system.SIPProtocolType;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Softphone {

    private static final int SIP_OK = 200;
    private static final int SIP_FORBIDDEN = 403;
    private static final int SIP_SERVICE_UNAVAILABLE = 503;

    private static volatile boolean sRegistering;

    private final SIPAccountInfo mAccount;
    private final String mSrvCachePath;
    private final Map<String, Call> mCalls = new LinkedHashMap<String, Call>();
    private final Map<String, Integer> mEventCounts = new LinkedHashMap<String, Integer>();
    private final StringBuilder mLog = new StringBuilder();
    private volatile RegistrationState mRegistrationState = RegistrationState.NOT_REGISTERED;
    private volatile boolean mMuted;
    private boolean mDestroyed;

    Softphone(SIPAccountInfo account, String srvCachePath) {
        mAccount = SIPAccountInfo.clone(account);
        mSrvCachePath = srvCachePath;
    }

    /**
     * Registers the account: it succeeds with credentials while the device has a network, and the
     * result reaches the observer once the server would have answered.
     */
    void register() {
        mRegistrationState = RegistrationState.REGISTERING;
        sRegistering = true;
        log("REGISTER " + getRegistrationUri());
        Library.post(new Runnable() {
            @Override
            public void run() {
                final int status;
                if (mDestroyed) {
                    return;
                }
                if (Library.sNetworkReachability != null
                        && Library.sNetworkReachability.getNetworkType() == NetworkType.NOT_CONNECTED) {
                    status = SIP_SERVICE_UNAVAILABLE;
                } else if (isEmpty(mAccount.getUsername()) || isEmpty(mAccount.getPassword())) {
                    status = SIP_FORBIDDEN;
                } else {
                    status = SIP_OK;
                }
                mRegistrationState = status == SIP_OK ? RegistrationState.REGISTERED : RegistrationState.NOT_REGISTERED;
                sRegistering = false;
                count("registration", status == SIP_OK ? "success" : "failure");
                log("REGISTER -> " + status);
                SoftphoneObserver observer = Library.observer();
                if (observer != null) {
                    observer.handleRegistrationStateChanged(status);
                }
            }
        }, Library.SIGNALLING_DELAY_MS);
    }

    public static boolean hasMoreSrvRecordsToPerformRegistration() {
        return sRegistering;
    }

    public RegistrationState getRegistrationState() {
        return mRegistrationState;
    }

    public boolean isRegistered() {
        return mRegistrationState == RegistrationState.REGISTERED;
    }

    public String getRegistrationUri() {
        String host = getRegistrationProtocol().equals("TCP") ? mAccount.getTcpRegistrationSRVAddress() : mAccount.getUdpRegistrationSRVAddress();
        return "sip:" + mAccount.getUsername() + "@" + host;
    }

    public String getRegistrationProtocol() {
        return mAccount.getProtocolType() == SIPProtocolType.TCP ? "TCP" : "UDP";
    }

    public void renewRegistration() throws RenewRegistrationException {
        if (mDestroyed) {
            throw new RenewRegistrationException("softphone destroyed");
        }
        register();
    }

    public void unregister() throws UnregisterException {
        if (mDestroyed) {
            throw new UnregisterException("softphone destroyed");
        }
        mRegistrationState = RegistrationState.NOT_REGISTERED;
        log("REGISTER expires=0");
        Library.post(new Runnable() {
            @Override
            public void run() {
                SoftphoneObserver observer = Library.observer();
                if (observer != null) {
                    observer.handleRegistrationStateChanged(SIP_OK);
                }
            }
        }, Library.SIGNALLING_DELAY_MS);
    }

    public Call placeCall(String toNumber, String callerIdNumber, boolean usePstn) {
        if (!isRegistered()) {
            throw new IllegalStateException("Not registered");
        }
        final Call call = new Call(this, UUID.randomUUID().toString(), CallType.OUTGOING, toNumber);
        synchronized (mCalls) {
            mCalls.put(call.getCallId(), call);
        }
        count("call", "outgoing");
        log("INVITE " + toNumber + " from " + callerIdNumber + (usePstn ? " (pstn)" : ""));
        // 180 Ringing comes back from the far end.
        report(call, CallState.RINGING);
        return call;
    }

    String receiveCall(String callerNumber) {
        final Call call = new Call(this, UUID.randomUUID().toString(), CallType.INCOMING, callerNumber);
        synchronized (mCalls) {
            mCalls.put(call.getCallId(), call);
        }
        count("call", "incoming");
        log("INVITE from " + callerNumber);
        Library.post(new Runnable() {
            @Override
            public void run() {
                SoftphoneObserver observer = Library.observer();
                if (observer != null) {
                    observer.handleIncomingCall(call.getCallId(), call);
                }
            }
        }, 0);
        return call.getCallId();
    }

    /** Sets the call's state and reports it once the signalling would have arrived. */
    void report(final Call call, final CallState state) {
        call.setState(state);
        log(call.getCallId() + " -> " + state);
        Library.post(new Runnable() {
            @Override
            public void run() {
                SoftphoneObserver observer = Library.observer();
                if (observer != null) {
                    observer.handleCallStateChanged(call.getCallId(), state, false);
                }
            }
        }, Library.SIGNALLING_DELAY_MS);
    }

    void reportMediaState(final Call call) {
        Library.post(new Runnable() {
            @Override
            public void run() {
                SoftphoneObserver observer = Library.observer();
                if (observer != null) {
                    observer.handleCallMediaState(call.getCallId());
                }
            }
        }, Library.SIGNALLING_DELAY_MS);
    }

    Call findCall(String callId) {
        synchronized (mCalls) {
            return mCalls.get(callId);
        }
    }

    String[] callIds() {
        synchronized (mCalls) {
            return mCalls.keySet().toArray(new String[mCalls.size()]);
        }
    }

    private Call establishedCall() {
        synchronized (mCalls) {
            for (Call call : mCalls.values()) {
                if (call.getCallState() == CallState.ESTABLISHED) {
                    return call;
                }
            }
        }
        return null;
    }

    public void setMute(boolean mute) {
        mMuted = mute;
    }

    public void toggleMute() {
        mMuted = !mMuted;
    }

    public boolean isMuted() {
        return mMuted;
    }

    public void dialDTMF(char asciiCode, boolean inBand) throws DialDTMFException {
        Call call = establishedCall();
        if (call == null) {
            throw new DialDTMFException("No established call to dial '" + asciiCode + "' on");
        }
        call.dtmfSent(asciiCode);
        log(call.getCallId() + " DTMF " + asciiCode);
    }

    public void clearSRVCache() {
        new File(mSrvCachePath).delete();
    }

    public void queryLogEvents() {
        final List<LogEvent> events = new ArrayList<LogEvent>();
        synchronized (mEventCounts) {
            for (Map.Entry<String, Integer> e : mEventCounts.entrySet()) {
                String[] names = e.getKey().split("/", 2);
                events.add(new LogEvent(names[0], names[1], e.getValue()));
            }
            mEventCounts.clear();
        }
        Library.post(new Runnable() {
            @Override
            public void run() {
                SoftphoneObserver observer = Library.observer();
                if (observer != null) {
                    observer.handleLogEvents(events.toArray(new LogEvent[events.size()]));
                }
            }
        }, 0);
    }

    public synchronized String getLog() {
        return mLog.toString();
    }

    public synchronized void clearLog() {
        mLog.setLength(0);
    }

    public synchronized void dumpLog() {
        if (Library.sSipLogger != null) {
            Library.sSipLogger.writeLogAsync(mLog.toString());
        }
    }

    public void destroy() {
        mDestroyed = true;
        mRegistrationState = RegistrationState.NOT_REGISTERED;
        synchronized (mCalls) {
            mCalls.clear();
        }
    }

    void count(String event, String subEvent) {
        synchronized (mEventCounts) {
            String key = event + "/" + subEvent;
            Integer n = mEventCounts.get(key);
            mEventCounts.put(key, n == null ? 1 : n + 1);
        }
    }

    synchronized void log(String line) {
        mLog.append(java.lang.System.currentTimeMillis()).append(' ').append(line).append('\n');
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
