package com.galvidex.voice.client;

import android.content.Context;
import android.content.Intent;

import com.galvidex.voice.CallDisposition;
import com.galvidex.voice.CallState;
import com.galvidex.voice.CallType;
import com.galvidex.voice.HoldReason;
import com.galvidex.voice.PTAPICallBase;
import com.galvidex.voice.PhoneAddress;
import com.galvidex.voice.library.Library;

/**
 * The app's view of a call that lives in the voice service. Its state is whatever the service
 * last reported (through the on* methods); its actions are sent to the service as intents and
 * take effect when the service reports back. An outgoing call has no id until the service's
 * first report names it.
 */
public class PTAPICallAsync extends PTAPICallBase {

    private final Context mContext;

    public PTAPICallAsync(Context context, PhoneAddress phoneAddress, CallType callType, String callId, boolean usePSTN) {
        super(phoneAddress, callType, callId, usePSTN);
        mContext = context;
    }

    /**
     * Hash of the given key, computed by the voice library.
     */
    public static String getCallHash(String key) {
        return Library.getCallHash(key);
    }

    /**
     * Gives an outgoing call the id the service assigned to it.
     */
    public void setCallId(String callId) {
        mCallId = callId;
    }

    @Override
    public CallState getCallState() {
        return getNotifiedCallState();
    }

    @Override
    public void answer() {
        send(new Intent(Event.INTENT_ACTION_CALL_ANSWER));
    }

    @Override
    public void reject() {
        send(new Intent(Event.INTENT_ACTION_CALL_REJECT));
    }

    @Override
    public void endCall() {
        send(new Intent(Event.INTENT_ACTION_CALL_END));
    }

    @Override
    public void endCallWithDisposition(CallDisposition callDisposition) {
        Intent intent = new Intent(Event.INTENT_ACTION_CALL_END);
        intent.putExtra("call_disposition", callDisposition.name());
        send(intent);
    }

    @Override
    public void toggleHold() {
        send(new Intent(Event.INTENT_ACTION_CALL_TOGGLE_HOLD));
    }

    @Override
    public void putOnHold(boolean onHold) {
        Intent intent = new Intent(Event.INTENT_ACTION_CALL_PUT_ON_HOLD);
        intent.putExtra("should_hold", onHold);
        send(intent);
    }

    @Override
    public void putOnHold(boolean onHold, HoldReason reason) {
        Intent intent = new Intent(Event.INTENT_ACTION_CALL_PUT_ON_HOLD);
        intent.putExtra("should_hold", onHold);
        intent.putExtra("hold_reason", reason.name());
        send(intent);
    }

    @Override
    public void handleCreditAdded() {
        send(new Intent(Event.INTENT_ACTION_CALL_HANDLE_CREDIT_ADDED));
    }

    private void send(Intent intent) {
        // An empty id makes the service act on its active call, as for an outgoing call whose
        // id is not known yet.
        intent.putExtra("call_id", mCallId != null ? mCallId : "");
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }
}
