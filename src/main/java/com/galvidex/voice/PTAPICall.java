/*
 * Wraps a library Call, forwards commands to it, and answers most state queries by combining the
 * wrapper with values stored in PTAPICallBase. Termination and toggle-hold exceptions from the
 * wrapper are rethrown as this package's own exception types. When the call is established,
 * performCallEstablishedActions stamps the time, reads SIP billing details, schedules dialing of
 * any post-answer DTMF string, stores everything in the base class and tells the softphone
 * delegate. A done state notified to the base class overrides the wrapper, so the call then counts
 * as not in progress.
 */
package com.galvidex.voice;

import com.galvidex.voice.client.PTAPILoggerDecorator;
import com.galvidex.voice.client.PTAPIServiceLogger;
import com.galvidex.voice.exceptions.HoldCallException;
import com.galvidex.voice.exceptions.RejectIncomingCallException;
import com.galvidex.voice.exceptions.TerminateCallException;
import com.galvidex.voice.exceptions.ToggleHoldException;
import com.galvidex.voice.library.Call;
import com.galvidex.voice.system.CallStatisticsSnapshot;
import com.galvidex.voice.system.PostAnswerStringDialer;
import com.galvidex.voice.system.PostAnswerStringIterator;
import com.galvidex.voice.system.SIPHeader;
import com.galvidex.voice.system.ScheduledTaskRunner;

import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

public final class PTAPICall extends PTAPICallBase {

    private final PTAPISoftphone mPTAPISoftphone;
    private final Call mCallWrapper;
    private final PhoneAddress mPhoneAddress;
    private final ScheduledTaskRunner mScheduledTaskRunner;
    private final PTAPILoggerDecorator mLogger;
    private final PTAPISoftphoneDelegate mSoftphoneDelegate;

    PTAPICall(PTAPISoftphone ptapiSoftphone, Call callWrapper, PhoneAddress phoneAddress, ScheduledTaskRunner inScheduledTaskRunner, PTAPISoftphoneDelegate inSoftphoneDelegate, boolean usePSTN) {
        super(phoneAddress, callWrapper.getCallType(), callWrapper.getCallId(), usePSTN);
        mPTAPISoftphone = ptapiSoftphone;
        mCallWrapper = callWrapper;
        mPhoneAddress = phoneAddress;
        mScheduledTaskRunner = inScheduledTaskRunner;
        mLogger = new PTAPILoggerDecorator(PTAPIServiceLogger.get(), PTAPICall.class.getSimpleName() + " : ");
        mSoftphoneDelegate = inSoftphoneDelegate;
    }

    @Override
    public CallState getCallState() {
        // A finished call reports TERMINATED. Otherwise a state notified through
        // onCallStateChanged wins, and the wrapper is only asked while that state is still
        // UNKNOWN.
        if (!isInProgress()) {
            return CallState.TERMINATED;
        } else {
            if (getNotifiedCallState() == CallState.UNKNOWN) {
                return mCallWrapper.getCallState();
            } else {
                return getNotifiedCallState();
            }
        }
    }

    @Override
    public HoldState getRemoteHoldState() {
        // Hold states are read from the wrapper, not from the base-class fields set by
        // onHoldStateChanged. A call that is no longer in progress reports NOT_ON_HOLD.
        if (!isInProgress()) {
            return HoldState.NOT_ON_HOLD;
        }
        return mCallWrapper.getRemoteHoldState();
    }

    @Override
    public HoldState getLocalHoldState() {
        if (!isInProgress()) {
            return HoldState.NOT_ON_HOLD;
        }
        return mCallWrapper.getLocalHoldState();
    }

    @Override
    public CallStatisticsSnapshot getCallStatistics() {
        return mCallWrapper.getCallStatisticsSnapshot();
    }

    @Override
    public boolean isEnded() {
        // Asks the wrapper directly, so the result can differ from isInProgress, which checks the
        // notified state first.
        return mCallWrapper.hasCallEnded();
    }

    public boolean isInProgress() {
        CallState callState = getNotifiedCallState();
        // A done notified state ends the call even if the wrapper still reports it in progress.
        // Otherwise the wrapper decides.
        if (callState.isDone()) {
            return false;
        } else {
            return mCallWrapper.isInProgress();
        }
    }

    public boolean isOnHold() {
        if (!isInProgress()) {
            return false;
        }
        return mCallWrapper.isOnHold();
    }

    public void answer() {
        mCallWrapper.answer();
    }

    public void reject() {
        mCallWrapper.reject();
    }

    public void endCall() {
        // Unlike endCallWithDisposition, this skips the in-progress check and always asks the
        // wrapper to end with TERMINATED_BY_CLIENT. A failure surfaces as
        // RejectIncomingCallException.
        try {
            mCallWrapper.endCallWithDisposition(CallDisposition.TERMINATED_BY_CLIENT);
        } catch (TerminateCallException e) {
            throw new RejectIncomingCallException(e.getMessage());
        }
    }

    @Override
    public void endCallWithDisposition(CallDisposition inTerminatedCallDisposition) throws RejectIncomingCallException {
        endCall(inTerminatedCallDisposition);
    }

    private void endCall(CallDisposition inCallDisposition) throws RejectIncomingCallException {
        // Ending a call that is no longer in progress only logs and returns; it raises no error.
        if (!isInProgress()) {
            mLogger.log(Level.FINEST, "Call is already ended.");
            return;
        }

        try {
            mCallWrapper.endCallWithDisposition(inCallDisposition);
        } catch (TerminateCallException e) {
            throw new RejectIncomingCallException(e.getMessage());
        }
    }

    public void toggleHold() throws HoldCallException {
        try {
            mCallWrapper.toggleHold();
        } catch (ToggleHoldException e) {
            throw new HoldCallException(e.getMessage());
        }
    }

    public void putOnHold(boolean onHold) throws HoldCallException {
        mCallWrapper.putOnHold(onHold);
    }

    public void putOnHold(boolean onHold, HoldReason holdReason) throws HoldCallException {
        mCallWrapper.putOnHold(onHold, holdReason);
    }

    public void handleCreditAdded() throws HoldCallException {
        mCallWrapper.creditAdded();
    }

    @Override
    public void onCallStateChanged(CallState callState, boolean showCallInfoPane, CallStatisticsSnapshot callStatistics) {
        // The statistics argument is discarded and replaced by the wrapper's current snapshot
        // before the base class stores it.
        super.onCallStateChanged(callState, showCallInfoPane, getCallStatistics());
    }

    void performCallEstablishedActions() {
        // A non-zero establish time means these actions already ran, so repeated calls return
        // early. The assertions check that time and date are set together.
        if (getCallEstablishedTime() != 0) {
            assert (getCallEstablishedDate() != null);
            return;
        }
        assert (getCallEstablishedDate() == null);

        mLogger.log(Level.FINEST, "Performing call established actions...");

        long timeInNanoSeconds = System.nanoTime();
        Date timeInDate = new Date();
        // The return values of these three getters are discarded. The values actually stored are
        // read afterwards through isTollFree, isCallRateKnown, isAvailableCreditsKnown,
        // getCallRate and getAvailableCredits.
        mCallWrapper.getSIPTollFree();

        mCallWrapper.getSIPCallRate();
        mCallWrapper.getSIPAvailableCredits();

        // An empty DTMF string schedules nothing. Otherwise a dialer that walks the string is
        // scheduled with zero delay on the shared task runner.
        if (mPhoneAddress.getPostAnswerDTMFString().length() != 0) {
            mLogger.log(Level.FINEST, "Scheduling task to dial DTMF string...");

            PostAnswerStringIterator postAnswerStringIterator = new PostAnswerStringIterator(mPhoneAddress.getPostAnswerDTMFString());
            mScheduledTaskRunner.schedule(new PostAnswerStringDialer(postAnswerStringIterator, mPTAPISoftphone, mScheduledTaskRunner), 0, TimeUnit.MILLISECONDS);
        }
        // The nanoTime value is only useful for measuring elapsed time, while the Date holds
        // wall-clock time. The delegate is told only after the base fields are filled.
        super.onCallEstablished(timeInNanoSeconds, timeInDate, mCallWrapper.getSIPCallId(), mCallWrapper.isTollFree(), mCallWrapper.isCallRateKnown(), mCallWrapper.isAvailableCreditsKnown(), mCallWrapper.getCallRate(), mCallWrapper.getAvailableCredits());
        mSoftphoneDelegate.onCallEstablished(this);

        mLogger.log(Level.FINEST, "Completed call established actions.");
    }

    public SIPHeader getSIPHeader(String headerName) {
        return mCallWrapper.getSIPHeader(headerName);
    }

    void switchNetworks() {
        mCallWrapper.switchNetworks();
    }

    void onHoldStateChanged() {
        // The wrapper is notified before its hold states are read and copied into the base class.
        mCallWrapper.onHoldStateChanged();
        super.onHoldStateChanged(mCallWrapper.getLocalHoldState(), mCallWrapper.getRemoteHoldState());
    }
}
