/*
 * Runnable that, when run, passes its stored voice manager to VoiceManager.runInitialization.
 */
package app.core;

import com.galvidex.textfree.call.voice.managers.VoiceManager;

public class VoiceManagerInitTask implements Runnable {
    final VoiceManager manager;
    
    public VoiceManagerInitTask(VoiceManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        VoiceManager.runInitialization(this.manager);
    }
}
