/*
 * Runs on the controller's handler after a successful web response. It records web as the
 * voicemail source, starts playback, and then clears the loading flag.
 */
package app.core;

import com.galvidex.common.store.Preferences;
import com.galvidex.textfree.call.util.VoicemailController;

/**
 * Web post runnable
 */
class VoicemailWebRunnable implements Runnable {

    final VoicemailControllerListener parent;

    VoicemailWebRunnable(VoicemailControllerListener listener) {
        parent = listener;
    }

    @Override
    public void run() {
        Preferences.VOICEMAIL.SOURCE.set("web");
        VoicemailController.startPlayback(parent.controller);
        VoicemailController.setLoading(parent.controller, false);
    }

}
