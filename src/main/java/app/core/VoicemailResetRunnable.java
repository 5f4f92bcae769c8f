/*
 * When run, resets the controller and only then sends the reset notification, so whoever is
 * notified sees a controller that is already reset.
 */
package app.core;

import com.galvidex.textfree.call.util.VoicemailController;

public class VoicemailResetRunnable implements Runnable {

    final VoicemailController controller;

    public VoicemailResetRunnable(VoicemailController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.reset();
        VoicemailController.notifyReset(controller);
    }
}
