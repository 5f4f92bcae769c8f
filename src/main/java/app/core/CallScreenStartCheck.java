/*
 * Polls until the voice manager reports a current call, re-posting itself on the screen every 300
 * ms while there is none. Once a call exists, it resolves the call state and shows the call
 * fragment.
 */
package app.core;

import com.galvidex.textfree.call.activities.CallScreen;
import com.galvidex.textfree.call.voice.managers.VoiceManager;

public class CallScreenStartCheck implements Runnable {

    final CallScreen screen;

    public CallScreenStartCheck(CallScreen screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        if (VoiceManager.getInstance().getCurrentCall() == null) {
            CallScreen.runSafelyDelayedOn(screen, this, 300);
        } else {
            // The setup flag is read before it is set true, so the resolution sees whether setup
            // had been done before this run.
            CallScreen.resolveCallStateOf(screen, Boolean.valueOf(CallScreen.isCallSetupDone(screen)));
            CallScreen.setCallSetupDone(screen, true);
            CallScreen.showCallFragmentFor(screen);
        }
    }
}
