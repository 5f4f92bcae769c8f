// Stand-in for the native SIP client library of the voice engine (com.galvidex.voice.library): one SIP call with its state, hold state and statistics.
package com.galvidex.voice.library;

import com.galvidex.voice.CallDisposition;
import com.galvidex.voice.CallState;
import com.galvidex.voice.CallType;
import com.galvidex.voice.HoldReason;
import com.galvidex.voice.HoldState;
import com.galvidex.voice.NetworkType;
import com.galvidex.voice.exceptions.HoldCallException;
import com.galvidex.voice.exceptions.TerminateCallException;
import com.galvidex.voice.exceptions.ToggleHoldException;
import com.galvidex.voice.system.CallStatisticsSnapshot;
import com.galvidex.voice.system.Codec;
import com.galvidex.voice.system.SIPHeader;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Call {

    private final Softphone mSoftphone;
    private final String mCallId;
    private final CallType mCallType;
    private final String mRemoteNumber;
    private final String mSipCallId;
    private final Map<String, String> mHeaders = new HashMap<String, String>();
    private final StringBuilder mDtmfSent = new StringBuilder();
    private volatile CallState mState = CallState.UNKNOWN;
    private volatile HoldState mLocalHold = HoldState.NOT_ON_HOLD;
    private volatile HoldState mRemoteHold = HoldState.NOT_ON_HOLD;
    private volatile CallDisposition mDisposition = CallDisposition.NOT_TERMINATED;
    private volatile long mEstablishedAtMs;
    private volatile long mEndedAtMs;
    private final NetworkType mNetworkType;

    Call(Softphone softphone, String callId, CallType callType, String remoteNumber) {
        mSoftphone = softphone;
        mCallId = callId;
        mCallType = callType;
        mRemoteNumber = remoteNumber;
        mSipCallId = UUID.randomUUID().toString().replace("-", "");
        mNetworkType = Library.sNetworkReachability != null ? Library.sNetworkReachability.getNetworkType() : NetworkType.UNKNOWN;
        if (callType == CallType.INCOMING) {
            mState = CallState.INC_RINGING;
        }
    }

    void setState(CallState state) {
        mState = state;
        if (state == CallState.ESTABLISHED && mEstablishedAtMs == 0) {
            mEstablishedAtMs = java.lang.System.currentTimeMillis();
        } else if (state == CallState.TERMINATED && mEndedAtMs == 0) {
            mEndedAtMs = java.lang.System.currentTimeMillis();
        }
    }

    void remoteAnswered() {
        if (mCallType == CallType.OUTGOING && mState == CallState.RINGING) {
            mSoftphone.report(this, CallState.ESTABLISHED);
        }
    }

    void remoteEnded(CallDisposition disposition) {
        if (!hasCallEnded()) {
            mDisposition = disposition;
            mSoftphone.report(this, CallState.TERMINATED);
        }
    }

    void dtmfSent(char tone) {
        synchronized (mDtmfSent) {
            mDtmfSent.append(tone);
        }
    }

    /** @return the DTMF tones dialed on this call so far, as the far end heard them */
    public String getDTMFSent() {
        synchronized (mDtmfSent) {
            return mDtmfSent.toString();
        }
    }

    public String getCallId() {
        return mCallId;
    }

    public CallType getCallType() {
        return mCallType;
    }

    public CallState getCallState() {
        return mState;
    }

    public Contact getContact() {
        return new Contact(mRemoteNumber);
    }

    public boolean hasCallEnded() {
        return mState == CallState.TERMINATED;
    }

    public boolean isInProgress() {
        return !hasCallEnded();
    }

    public boolean isOnHold() {
        return mLocalHold == HoldState.ON_HOLD || mRemoteHold == HoldState.ON_HOLD;
    }

    public HoldState getLocalHoldState() {
        return mLocalHold;
    }

    public HoldState getRemoteHoldState() {
        return mRemoteHold;
    }

    public void answer() {
        if (mCallType == CallType.INCOMING && mState == CallState.INC_RINGING) {
            mSoftphone.log(mCallId + " 200 OK");
            mSoftphone.report(this, CallState.ESTABLISHED);
        }
    }

    public void reject() {
        if (mState == CallState.INC_RINGING) {
            mDisposition = CallDisposition.TERMINATED_BY_CLIENT;
            mSoftphone.log(mCallId + " 486 Busy Here");
            mSoftphone.report(this, CallState.TERMINATED);
        }
    }

    public void endCallWithDisposition(CallDisposition disposition) throws TerminateCallException {
        if (hasCallEnded()) {
            throw new TerminateCallException("Call " + mCallId + " has already ended");
        }
        mDisposition = disposition;
        mSoftphone.log(mCallId + (mState == CallState.ESTABLISHED ? " BYE" : " CANCEL"));
        mSoftphone.report(this, CallState.TERMINATED);
    }

    public void toggleHold() throws ToggleHoldException {
        if (mState != CallState.ESTABLISHED) {
            throw new ToggleHoldException("Call " + mCallId + " is not established");
        }
        setLocalHold(mLocalHold != HoldState.ON_HOLD);
    }

    public void putOnHold(boolean onHold) throws HoldCallException {
        putOnHold(onHold, HoldReason.USER);
    }

    public void putOnHold(boolean onHold, HoldReason reason) throws HoldCallException {
        if (mState != CallState.ESTABLISHED) {
            throw new HoldCallException("Call " + mCallId + " is not established");
        }
        setLocalHold(onHold);
    }

    private void setLocalHold(boolean onHold) {
        mLocalHold = onHold ? HoldState.ON_HOLD : HoldState.NOT_ON_HOLD;
        mSoftphone.log(mCallId + " re-INVITE " + (onHold ? "sendonly" : "sendrecv"));
        mSoftphone.reportMediaState(this);
    }

    public void onHoldStateChanged() {
        // hold states are kept current as they change
    }

    public void creditAdded() {
        mSoftphone.log(mCallId + " INFO credit-added");
    }

    public void switchNetworks() {
        mSoftphone.log(mCallId + " re-INVITE (network switch)");
    }

    public SIPHeader getSIPHeader(String name) {
        synchronized (mHeaders) {
            String value = mHeaders.get(name);
            return value != null ? new SIPHeader(name, value) : null;
        }
    }

    public String getSIPTollFree() {
        SIPHeader header = getSIPHeader("X-Toll-Free");
        return header != null ? header.getValue() : null;
    }

    public String getSIPCallRate() {
        SIPHeader header = getSIPHeader("X-Call-Rate");
        return header != null ? header.getValue() : null;
    }

    public String getSIPAvailableCredits() {
        SIPHeader header = getSIPHeader("X-Available-Credits");
        return header != null ? header.getValue() : null;
    }

    public String getSIPCallId() {
        return mSipCallId;
    }

    public boolean isTollFree() {
        return "1".equals(getSIPTollFree()) || "true".equalsIgnoreCase(getSIPTollFree());
    }

    public boolean isCallRateKnown() {
        return getSIPCallRate() != null;
    }

    public boolean isAvailableCreditsKnown() {
        return getSIPAvailableCredits() != null;
    }

    public int getCallRate() {
        return parseInt(getSIPCallRate());
    }

    public int getAvailableCredits() {
        return parseInt(getSIPAvailableCredits());
    }

    /** The far end (or server) puts a header on its answer. */
    public void setSIPHeader(String name, String value) {
        synchronized (mHeaders) {
            mHeaders.put(name, value);
        }
    }

    public CallStatisticsSnapshot getCallStatisticsSnapshot() {
        int durationSeconds = 0;
        if (mEstablishedAtMs != 0) {
            long end = mEndedAtMs != 0 ? mEndedAtMs : java.lang.System.currentTimeMillis();
            durationSeconds = (int) ((end - mEstablishedAtMs) / 1000);
        }
        Codec codec = Library.sCodecSettings != null ? Library.sCodecSettings.getCodec() : Codec.AUTO_SELECT;
        return new CallStatisticsSnapshot(mSipCallId, mNetworkType, mDisposition, codec,
                0, 0, 0, 0, 0, 0, 0, durationSeconds, 0, 0, 0, 0);
    }

    private static int parseInt(String value) {
        try {
            return value != null ? Integer.parseInt(value.trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
