package com.galvidex.voice;

import com.galvidex.voice.client.PTAPILoggerDecorator;
import com.galvidex.voice.client.PTAPIServiceLogger;
import com.galvidex.voice.exceptions.CallNotFoundException;
import com.galvidex.voice.exceptions.DuplicateCallIdException;
import com.galvidex.voice.exceptions.RejectIncomingCallException;
import com.galvidex.voice.system.CallStatisticsProvider;
import com.galvidex.voice.system.CallStatisticsSnapshot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * Manages a collection of calls that are live at an arbitrary period of time.
 */
public final class PTAPICallSet implements CallStatisticsProvider {
    private static final String TAG = "PTAPI";

    /**
     * All active calls, keyed by call id
     */
    private final HashMap<String, PTAPICall> mActiveCallsById = new HashMap<String, PTAPICall>();

    private final PTAPILoggerDecorator mLogger = new PTAPILoggerDecorator(PTAPIServiceLogger.get(), PTAPICallSet.class.getSimpleName() + " : ");

    /**
     * @return true iff there are no calls in the call set
     */
    public boolean isEmpty() {
        return mActiveCallsById.isEmpty();
    }

    /**
     * @return the number of calls in the call set
     */
    public int getSize() {
        return mActiveCallsById.size();
    }


    /**
     * Add a call to this set.  The call is added by it's unique id
     * @param call the call to add.  The callId must be unique or an exception is thrown
     * @throws DuplicateCallIdException if the call id is not unique
     */
    public void addCall(PTAPICall call) throws DuplicateCallIdException {
        // We have already received a call id for this call
        if (mActiveCallsById.containsKey(call.getCallId())) {
            // The call that already holds this id stays in the set.
            throw new DuplicateCallIdException(call.getCallId());
        }
        mActiveCallsById.put(call.getCallId(), call);
    }

    /**
     * Remove a call from this call set.
     * @param call The call instance to remove from this call set
     * @throws CallNotFoundException thrown if the call could not be found
     */
    public void removeCall(PTAPICall call) throws CallNotFoundException {
        // Shouldn't be removing calls which are still in progress
        assert (!call.isInProgress());

        // Removal is by call id, not by instance, so any call sharing this id is removed. The
        // assert above only runs when assertions are enabled.
        PTAPICall prevCall = mActiveCallsById.remove(call.getCallId());

        // No call was removed
        if (prevCall == null) {
            throw new CallNotFoundException(call.getCallId());
        }
    }


    /**
     * Handles a call state changed event for a known call.  This event is somewhat complicated
     * to handle, since we must perform mutations on this call set if the call state is moving
     * into the ESTABLISHED or completed state.
     * @param callId the id of the call that the state is being changed on
     * @param callState the new call state
     * @param incoming true for an incoming call, false for an outgoing call
     * @param providedCallStats a site to report & update call level statistics - additive.
     * @throws CallNotFoundException thrown if the call was not found in the call set
     */
    public void handleCallStateChanged(String callId, CallState callState, boolean incoming, CallStatisticsSnapshot providedCallStats) throws CallNotFoundException {
        // Only RejectIncomingCallException is caught here. CallNotFoundException reaches the
        // caller. For a done state the call is removed before onCallStateChanged, so the callback
        // already sees a set without it.
        try {

            // Search for a call by call id
            PTAPICall call = mActiveCallsById.get(callId);

            // Call could not be found by the call id
            if (call == null) {
                throw new CallNotFoundException(callId);
            }

            // Call established action
            if (callState == CallState.ESTABLISHED) {
                // Established actions run before the new state is delivered to the call.
                call.performCallEstablishedActions();
            }
            // Call was terminated
            else if (callState.isDone()) {
                // Remove the call
                removeCall(call);
            }

            // Provide the call to the user
            call.onCallStateChanged(callState, incoming, providedCallStats);
        }
        // Log it, so it can be seen later
        catch(RejectIncomingCallException e) {
            // Logged and swallowed rather than rethrown. Any removal done above for a finished
            // call still stands.
            mLogger.log(Level.FINEST, "Error handling call state change for call id = " + callId, e);
        }
    }

    /**
     * @see #endCallsWithDisposition(CallDisposition, boolean)
     */
    public void endCallsWithDisposition(CallDisposition cd) {
        // Established calls are ended too.
        endCallsWithDisposition(cd,false);
    }
    /**
     * End all calls in the call set with the given disposition
     * @param cd the disposition to end the calls in the call set with
     * @param bExcludeEstablishedCalls flag to indicate whether to exclude established calls from hangup.
     */
    public void endCallsWithDisposition(CallDisposition cd, boolean bExcludeEstablishedCalls) {
        // Calls are visited in HashMap order, which is unspecified. Each call is guarded on its
        // own, so one failure does not stop the rest from being ended.
        for (Map.Entry<String, PTAPICall> call : mActiveCallsById.entrySet()) {
            try {
                PTAPICall ptapicall = call.getValue();
                // A call is skipped only when it is established and the flag is set. With the flag
                // false, every call is ended.
                if (ptapicall.isEstablished() && bExcludeEstablishedCalls) continue;
                ptapicall.endCallWithDisposition(cd);
            } catch (Exception e) {
                // Even if we get an exception, we continue iterating over all the calls.
                mLogger.log(Level.FINEST, TAG ,e);
            }
        }
    }

    /**
     * @return true iff any call is currently in progress
     */
    public boolean anyCallsInProgress() {
        // Look through all calls and check for any which are in progress
        for (Map.Entry<String, PTAPICall> call : mActiveCallsById.entrySet()) {
            // THe call is in progress
            if (call.getValue().isInProgress()) {
                return true;
            }
        }

        return false;
    }

    /**
     * @return the current active call, if one exists, otherwise return null when no calls are found
     * in an In-Progress state
     */
    @Override
    public PTAPICall getActiveCall() {
        // Look through all calls and check for any which are in progress
        for (Map.Entry<String, PTAPICall> call : mActiveCallsById.entrySet()) {
            // THe call is in progress
            if (call.getValue().isInProgress()) {
                // If several calls are in progress, which one is returned depends on HashMap
                // order.
                return call.getValue();
            }
        }

        return null;
    }

    /**
     * Mark all active calls as having switched networks
     */
    public void markCallsSwitchedNetwork() {
        for (Map.Entry<String, PTAPICall> call : mActiveCallsById.entrySet()) {
            if (call.getValue().isInProgress()) {
                // Only in-progress calls are told about the network switch.
                call.getValue().switchNetworks();
            }
        }
    }

    /**
     * Return a list of currently active calls.
     * @return list with active calls, or empty list if no active call
     */
    public ArrayList<PTAPICall> getActiveCallList() {
        // A new list is built on each call, so adding to or removing from it does not change the
        // call set.
        ArrayList<PTAPICall> activeCalls = new ArrayList<PTAPICall>();

        for (Map.Entry<String, PTAPICall> call : mActiveCallsById.entrySet()) {
            // THe call is in progress
            if (call.getValue().isInProgress()) {
                activeCalls.add(call.getValue());
            }
        }

        return activeCalls;
    }

    /**
     * Get a call from the call set
     * @param callId the call id of the call to return
     * @return the call instance associated with the given call id
     * @throws CallNotFoundException if a call cannot be found from the provided call-id, then this
     * exception is thrown
     */
    public PTAPICall getCall(String callId) throws CallNotFoundException {
        PTAPICall call = mActiveCallsById.get(callId);

        if (call == null) {
            // An unknown id, including null, which HashMap accepts as a key, ends here.
            throw new CallNotFoundException(callId);
        }
        return call;
    }

    @Override
    public CallStatisticsSnapshot getActiveCallStatistics() {
        PTAPICall call = getActiveCall();

        if (call == null) {
            // Null when no call is in progress, even if finished calls remain in the set.
            return null;
        }

        return call.getCallStatistics();
    }

}
