/*
 * Runnable that acts only while the application reports being in the background: it then logs that
 * the call ended and puts the given voice manager to sleep. In the foreground it does nothing.
 */
package app.core;

import com.galvidex.textfree.call.app.TFApplication;
import com.galvidex.textfree.call.voice.managers.VoiceManager;

public class BackgroundSleepTask implements Runnable {
    final VoiceManager voiceManager;
    
    public BackgroundSleepTask(VoiceManager manager) {
        this.voiceManager = manager;
    }

    @Override
    public void run() {
        if (TFApplication.getTFApplication().isInBackground()) {
            AppLogger
                    .getInstance()
                    .info("VoiceManager: Call is now terminated. The app is in background, so we must put ptapi to sleep");
            
            VoiceManager.putToSleep(voiceManager);
        }
    }
}
