/*
 * When a ringtone finishes, sets the music stream back to the volume captured at construction,
 * releases the MediaPlayer and clears the voice manager's ringtone player. Clearing it means the
 * released player is not used again.
 */
package app.core;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.galvidex.textfree.call.voice.managers.VoiceManager;

public class RingtoneCompletionListener implements MediaPlayer.OnCompletionListener {
    final VoiceManager voiceManager;
    final AudioManager audioManager;
    final int streamVolume;
    
    public RingtoneCompletionListener(VoiceManager manager, AudioManager audioManager, int streamVolume) {
        this.voiceManager = manager;
        this.audioManager = audioManager;
        this.streamVolume = streamVolume;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.streamVolume, 0);
        mp.release();
        
        VoiceManager.setRingtonePlayer(voiceManager, null);
    }

}
