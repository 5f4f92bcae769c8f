/*
 * Runnable that refreshes the dialpad's call-quality display and then its minutes text. The
 * minutes are read from the VoiceManager singleton at the moment it runs.
 */
package app.core;

import com.galvidex.textfree.call.fragments.DialpadFragment;
import com.galvidex.textfree.call.voice.managers.VoiceManager;

public class UpdateCallStatusRunnable implements Runnable {
    final DialpadFragment fragment;

    public UpdateCallStatusRunnable(DialpadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.updateCallQuality();
        fragment.updateMinutesTextView(VoiceManager.getInstance().getMinutes());
    }
}
