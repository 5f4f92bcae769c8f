/*
 * Self-repeating Runnable that, while the call's notified state is ESTABLISHED, submits an
 * ongoing-call log request and posts itself again on the voice manager's handler 60000 ms (one
 * minute) later. Any other state stops the cycle, because nothing is posted again.
 */
package app.core;

import com.galvidex.textfree.call.voice.managers.VoiceManager;
import com.galvidex.voice.CallState;
import com.galvidex.voice.PTAPICallBase;

public class CallDurationReporter implements Runnable {
    final VoiceManager voiceManager;
    final PTAPICallBase call;
    
    public CallDurationReporter(VoiceManager manager, PTAPICallBase call) {
        this.voiceManager = manager;
        this.call = call;
    }

    @Override
    public void run() {
        if(call.getNotifiedCallState() == CallState.ESTABLISHED) {
            OngoingCallLogRequest ocreq = new OngoingCallLogRequest(call);
            EventBus.getInstance().submit(ocreq);

            // re-run
            VoiceManager.getHandler(voiceManager).postDelayed(this, 60000l);
        }
    }
}
