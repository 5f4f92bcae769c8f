/*
 * Declares what a call object offers: commands that act on the call (answer, reject, end, hold,
 * credit added), queries for its state, timing, SIP identifiers and billing figures, and
 * notification methods that update its recorded state. In PTAPICallBase, the notification methods
 * store the values that the matching query methods later return.
 */
package com.galvidex.voice;

import com.galvidex.voice.system.CallStatisticsSnapshot;

import java.util.Date;

public interface IPTAPICall {
    void answer();
    void endCall();
    void endCallWithDisposition(CallDisposition callDisposition);
    int getAvailableCredits();
    long getCallEstablishedTime();
    Date getCallEstablishedDate();
    String getCallId();
    int getCallRate();
    CallState getCallState();
    CallStatisticsSnapshot getCallStatistics();
    CallType getCallType();
    HoldState getLocalHoldState();
    PhoneAddress getPhoneAddress();
    HoldState getRemoteHoldState();
    String getSIPCallId();
    boolean isAvailableCreditsKnown();
    boolean isCallRateKnown();
    boolean isDone();
    boolean isEnded();
    boolean isEstablished();
    boolean isInProgress();
    boolean isOnHold();
    boolean isTollFree();
    boolean usePSTN();
    void reject();

    void toggleHold();
    void handleCreditAdded();
    void putOnHold(boolean onHold);
    void putOnHold(boolean localOnHold, HoldReason reason);

    // Used internally to update the call status.
    void onCallEstablished(long establishedTimeInNanoTime, Date establishedTimeInDate, String sipCallId, boolean isTollFree, boolean isCallRateKnown, boolean isAvailableCreditsKnown, int callRate, int availableCredits);
    /**
     * The statistics snapshot arrives together with the new state. PTAPICallBase ignores the
     * showCallInfoPane flag.
     */
    void onCallStateChanged(CallState callState, boolean showCallInfoPane, CallStatisticsSnapshot callStatistics);
    void onHoldStateChanged(HoldState localHoldState, HoldState remoteHoldState);
    void onUpdateCallStatistics(CallStatisticsSnapshot callStatistics);
}
