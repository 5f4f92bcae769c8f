/*
 * When run, cancels the controller's playback only if playback is pending, so running it with
 * nothing pending does nothing.
 */
package app.core;

import com.galvidex.textfree.call.util.VoicemailController;

public class VoicemailCheckRunnable implements Runnable {

    final VoicemailController controller;

    public VoicemailCheckRunnable(VoicemailController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        if (controller.hasPendingPlayback()) {
            controller.cancelPlayback();
        }
    }

}
