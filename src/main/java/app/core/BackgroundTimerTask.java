package app.core;

import com.galvidex.textfree.call.app.TFApplication;
import com.galvidex.textfree.call.voice.managers.VoiceManager;

import java.util.TimerTask;

public class BackgroundTimerTask extends TimerTask {
    final VoiceManager voiceManager;
    
    public BackgroundTimerTask(VoiceManager manager) {
        super();
        voiceManager = manager;
    }

    /**
     * Runs on a timer thread. Does nothing until the voice library exists, or while the app is in
     * the foreground.
     */
    @Override
    public void run() {

        // handle voice managers BG state if the lib is initialized and
        // only when in background.
        if (VoiceManager.getVoiceLibrary(voiceManager) != null && TFApplication.getTFApplication().isInBackground()) {
            VoiceManager.getVoiceLibrary(voiceManager).handleBackground();
        }

    }
}
