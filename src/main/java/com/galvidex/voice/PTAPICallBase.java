/*
 * Keeps a call's recorded state: notified call state, hold states, statistics snapshot and
 * establish-time billing details. Each is replaced wholesale by an on… notification method and
 * returned by a plain getter. Address, call type and PSTN flag are fixed at construction. isEnded,
 * isInProgress, isEstablished and isDone rely on getCallState, which this abstract class leaves to
 * subclasses, so a subclass decides where the state comes from.
 */
package com.galvidex.voice;

import android.annotation.SuppressLint;

import com.galvidex.voice.system.CallStatisticsSnapshot;

import java.util.Date;

public abstract class PTAPICallBase implements IPTAPICall {

    private final PhoneAddress mPhoneAddress;
    private final CallType mCallType;
    protected String mCallId;

    /**
     * Stays UNKNOWN until the first onCallStateChanged. PTAPICall treats UNKNOWN as a reason to
     * ask its wrapper instead.
     */
    private CallState mCallState = CallState.UNKNOWN;

    private HoldState mLocalHoldState = HoldState.NOT_ON_HOLD;
    private HoldState mRemoteHoldState = HoldState.NOT_ON_HOLD;

    /**
     * Zero means not yet established. onCallEstablished sets this together with the date.
     */
    private long mCallEstablishedTime = 0;
    private Date mCallEstablishedDate = null;

    private String mSipCallId = "";

    private boolean mIsTollFree = false;
    private boolean mIsCallRateKnown = false;
    private boolean mIsAvailableCreditsKnown = false;

    private int mCallRate = 0;
    private int mAvailableCredits = 0;

    private final boolean mUsePSTN;
    private CallStatisticsSnapshot mCallStatisticsSnapshot = new CallStatisticsSnapshot();

    @SuppressLint("Assert")
    protected PTAPICallBase(PhoneAddress phoneAddress, CallType callType, String callId, boolean usePSTN) {
        // When assertions are enabled, an empty call id is accepted only for outgoing calls.
        assert (callId.length() != 0 || callType == CallType.OUTGOING);
        mPhoneAddress = phoneAddress;
        mCallType = callType;
        mCallId = callId;
        mUsePSTN = usePSTN;
    }

    public PhoneAddress getPhoneAddress() {
        return mPhoneAddress;
    }

    public CallType getCallType() {
        return mCallType;
    }

    public String getCallId() {
        return mCallId;
    }

    public CallState getNotifiedCallState() {
        return mCallState;
    }

    public HoldState getRemoteHoldState() {
        return mRemoteHoldState;
    }

    public HoldState getLocalHoldState() {
        return mLocalHoldState;
    }

    public String getSIPCallId() {
        return mSipCallId;
    }

    public long getCallEstablishedTime() {
        return mCallEstablishedTime;
    }

    public Date getCallEstablishedDate() {
        return mCallEstablishedDate;
    }

    public synchronized CallStatisticsSnapshot getCallStatistics() {
        return mCallStatisticsSnapshot;
    }

    public int getAvailableCredits() {
        return mAvailableCredits;
    }

    public int getCallRate() {
        return mCallRate;
    }

    public boolean isEnded() {
        // Depends on the subclass's getCallState. PTAPICall overrides both this and isInProgress.
        return (getCallState().isDone());
    }

    public boolean isInProgress() {
        return !(isEnded());
    }

    public boolean isOnHold() {
        // A hold on either side counts, but only while the call is in progress.
        return isInProgress() && (mLocalHoldState == HoldState.ON_HOLD || mRemoteHoldState == HoldState.ON_HOLD);
    }

    public boolean isEstablished() {
        return (getCallState() == CallState.ESTABLISHED);
    }

    public boolean isDone() {
        return getCallState().isDone();
    }

    public boolean isTollFree() {
        return mIsTollFree;
    }

    public boolean isCallRateKnown() {
        return mIsCallRateKnown;
    }

    public boolean isAvailableCreditsKnown() {
        return mIsAvailableCreditsKnown;
    }

    public boolean usePSTN(){
        return mUsePSTN;
    }

    public void onCallStateChanged(CallState callState, boolean showCallInfoPane, CallStatisticsSnapshot callStatistics) {
        // The showCallInfoPane flag is not stored. Only the state and the statistics snapshot are
        // kept.
        mCallState = callState;
        mCallStatisticsSnapshot = callStatistics;
    }

    public void onHoldStateChanged(HoldState localHoldState, HoldState remoteHoldState) {
        mLocalHoldState = localHoldState;
        mRemoteHoldState = remoteHoldState;
    }

    /**
     * Overwrites all eight fields on every call. PTAPICall's early return on a non-zero establish
     * time keeps it from running twice for one call.
     */
    public void onCallEstablished(long establishedTimeInNanoTime, Date establishedTimeInDate, String sipCallId, boolean isTollFree, boolean isCallRateKnown, boolean isAvailableCreditsKnown, int callRate, int availableCredits) {
        mCallEstablishedTime = establishedTimeInNanoTime;
        mCallEstablishedDate = establishedTimeInDate;
        mSipCallId = sipCallId;
        mIsTollFree = isTollFree;
        mIsCallRateKnown = isCallRateKnown;
        mIsAvailableCreditsKnown = isAvailableCreditsKnown;
        mCallRate = callRate;
        mAvailableCredits = availableCredits;
    }

    public synchronized void onUpdateCallStatistics(CallStatisticsSnapshot callStatistics) {
        mCallStatisticsSnapshot = callStatistics;
    }
}
