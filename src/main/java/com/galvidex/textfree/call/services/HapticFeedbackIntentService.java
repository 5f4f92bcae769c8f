/*
 * Gives keypad feedback for one dialed digit: for each queued intent that carries a DTMF tone, it
 * vibrates the device if the system haptic setting is on, then asks the voice manager to play the
 * tone. The haptic and dial-tone system settings are read once in onCreate and cached in fields. A
 * settings change therefore takes effect only when a new service instance is created. Intents are
 * handled one at a time on the IntentService worker thread.
 */
package com.galvidex.textfree.call.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Vibrator;
import android.provider.Settings;

import com.galvidex.textfree.call.app.TFApplication;
import com.galvidex.textfree.call.voice.managers.VoiceManager;
import com.galvidex.voice.DTMFTone;

import app.core.BuildFlags;
import app.core.DebugChecksBase;

public class HapticFeedbackIntentService extends IntentService {
    private static final String tag = HapticFeedbackIntentService.class.getSimpleName();
    private boolean hapticEnabled;
    private boolean dtmfToneEnabled;

    public HapticFeedbackIntentService() {
        super(tag);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Settings are stored as ints, so any nonzero value counts as enabled, and a missing value
        // defaults to 0, which counts as disabled.
        hapticEnabled = Settings.System.getInt(getContentResolver(),
            Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) != 0;
        dtmfToneEnabled = Settings.System.getInt(getContentResolver(),
            Settings.System.DTMF_TONE_WHEN_DIALING, 0) != 0;
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        DebugChecksBase.checkArgument(BuildFlags.DEBUG && intent.hasExtra("key_dtmf_tone"), "intent must have key dtmf tone!");

        final DTMFTone dTMFTone = (DTMFTone) intent.getSerializableExtra("key_dtmf_tone");

        //When set, the tone plays regardless of the system setting and the ringer mode
        final boolean isAlwaysPlay = intent.getBooleanExtra("key_should_always_play_dtmf_tone", false);

        // Without a tone extra nothing happens, not even the vibration.
        if (dTMFTone != null) {
            boolean isSilent = ((AudioManager) TFApplication.getTFApplication()
                .getSystemService(Context.AUDIO_SERVICE)).getRingerMode() == AudioManager.RINGER_MODE_SILENT;
            if (hapticEnabled) {
                ((Vibrator) TFApplication.getTFApplication().
                    getSystemService(Context.VIBRATOR_SERVICE)).
                    vibrate(80);
            }

            // Example: with dial tones on but the ringer silent, nothing plays unless the
            // always-play extra is true; with dial tones off, that extra alone still plays the
            // tone.
            if ((dtmfToneEnabled && !isSilent) || isAlwaysPlay) {
                VoiceManager.getInstance().playDtmfTone(dTMFTone);
            }

        }

    }

}
