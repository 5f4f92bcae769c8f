/*
 * Lazily created singleton that wraps one AlertPlayer for ringing, vibrating and pausing
 * background music during an incoming call. startAlert pauses active music, prepares a looping
 * ringtone asynchronously and starts it from onPrepared, then vibrates if the ringer settings call
 * for it. stopAlert releases the player and cancels vibration. pausedByUs records whether this
 * player paused the music, so resumeMusic toggles it back only in that case and only when no call
 * is active.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;

import com.galvidex.common.app.PingerApplication;
import com.galvidex.textfree.call.app.TFService;
import com.galvidex.textfree.call.voice.managers.VoiceManager;

import java.lang.reflect.Field;
import java.util.logging.Level;

/**
 * Manages playing alert for incoming calls.
 * 
 * @see AlertPlayer
 */
public class IncomingAlertManager {

  private static IncomingAlertManager instance;
  /**
   * Held statically and created in the constructor, so it exists once getInstance has been called.
   */
  private static AlertPlayer alertPlayer;


  protected IncomingAlertManager() {
    super();
    alertPlayer = new AlertPlayer();
  }

  /**
   * Singleton
   */
  public static IncomingAlertManager getInstance() {
    if (instance == null) {
      instance = new IncomingAlertManager();
    }

    return instance;
  }

  /**
   * Starts the alert for an incoming call.
   */
  public void startAlert() {
    alertPlayer.playRingtone();
  }

  /**
   * Stops the alert for an incoming call.
   */
  public void stopAlert() {
    alertPlayer.stopRingtone();
  }

  /**
   * Pause the music playing in the background. If no music is playing, nothing happens.
   * <p>
   * Works by broadcasting a "togglepause" music service command.
   */
  public void pauseMusic() {
    alertPlayer.pauseMusicIfActive();
  }

  /**
   * Resume the music previously paused by {@link #pauseMusic()}, if any. If it has
   * been paused by another way, nothing happens.
   * <p>
   * Works by broadcasting a "togglepause" music service command.
   */
  public void resumeMusic() {
    alertPlayer.resumeMusicIfPaused();
  }

  private static class AlertPlayer implements MediaPlayer.OnPreparedListener {

    private MediaPlayer player;
    private AudioManager audioManager;
    private Vibrator vibrator;
    /**
     * Vibration pattern in milliseconds: no delay, 300 on, 1000 off.
     */
    private long[] vibratePattern = { 0, 300, 1000 };
    /**
     * True only when pauseMusicIfActive sent the toggle itself, so resumeMusicIfPaused never
     * unpauses music that was paused some other way.
     */
    private boolean pausedByUs;

    public AlertPlayer() {
      audioManager = (AudioManager) PingerApplication.getInstance()
          .getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
      vibrator = (Vibrator) PingerApplication.getInstance()
          .getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Ringtone failures are logged and the partly set up player is released. Vibration is still
     * decided afterwards, so a bad ringtone can still leave the device vibrating.
     */
    public void playRingtone() {
        try {
            // use the user-defined ringtone from the profile.
            TFService service = TFService.getTFInstance();
            int ringtoneType = RingtoneManager.TYPE_RINGTONE;
            RingtoneChoice record = new RingtoneChoice(service.getProfile()
                    .getRingTonePath(), ringtoneType);
            Uri ringtoneUri = null;

            // A null URI means no ringtone plays and the music is not paused.
            ringtoneUri = record.getUri();

            if (ringtoneUri != null) {
                pauseMusicIfActive();

                player = new MediaPlayer();
                player.setOnPreparedListener(this);
                player.setDataSource(PingerApplication.getInstance()
                        .getApplicationContext(), ringtoneUri);
                // Looping means the ringtone ends only through stopRingtone.
                player.setLooping(true);
                player.setAudioStreamType(AudioManager.STREAM_RING);
                // Preparation is asynchronous; playback starts in onPrepared.
                player.prepareAsync();
            }
        } catch (Exception e) {
            AppLogger.getInstance().logStackTrace(Level.SEVERE, e);
            if (player != null) {
                player.release();
                player = null;
            }
        }

      // In all cases, only vibrate (forever) if the user has set the
      // vibration mode.
      boolean shouldVibrate = false;
      // Below API 16, the audio manager's ringer vibrate setting decides. From API 16 on, the
      // vibrate-when-ringing system setting is read, with its key taken from the Settings.System
      // field through reflection.
      if (Build.VERSION.SDK_INT < 16) {
        shouldVibrate = audioManager
            .shouldVibrate(AudioManager.VIBRATE_TYPE_RINGER);
      } else {
        try {
          Field vibrateWhenRinging = Settings.System.class
              .getDeclaredField("VIBRATE_WHEN_RINGING");
          vibrateWhenRinging.setAccessible(true);
          // Vibrates when the ringer is in vibrate mode, or in normal mode with the setting equal
          // to 1; silent mode never vibrates. Any reflection failure is logged and leaves
          // shouldVibrate false.
          shouldVibrate = audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE
              || (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL && Settings.System.getInt(
                  PingerApplication
                      .getInstance()
                      .getContentResolver(),
                  vibrateWhenRinging.get(null).toString(), 0) == 1);
        } catch (NoSuchFieldException e) {
          AppLogger
              .getInstance()
              .logStackTrace(
                  Level.WARNING,
                  e);
        } catch (IllegalArgumentException e) {
          AppLogger
              .getInstance()
              .logStackTrace(
                  Level.WARNING,
                  e);
        } catch (IllegalAccessException e) {
          AppLogger
              .getInstance()
              .logStackTrace(
                  Level.WARNING,
                  e);
        }
      }
      if (shouldVibrate) {
        // Repeat index 0 loops the pattern until stopRingtone cancels it.
        vibrator.vibrate(vibratePattern, 0);
      }
    }

    public void stopRingtone() {
      if (player != null) {
        player.stop();
        player.release();
        player = null;
      }
      // Runs even with no player, since vibration can be on without a ringtone.
      vibrator.cancel();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
      // Skipped if the player has already been cleared.
      if (player != null) {
        player.start();
      }
    }

    public void pauseMusicIfActive() {
      // Sets pausedByUs on every call, so calling again while the music is already paused clears
      // the flag.
      if (audioManager.isMusicActive()) {
        sendTogglePause();
        pausedByUs = true;
      } else {
        pausedByUs = false;
      }
    }

    public void resumeMusicIfPaused() {
      // Resumes only when music is not playing, this player paused it, and no call is active.
      // During an active call the flag stays set so a later call can still resume.
      if (!audioManager.isMusicActive() && pausedByUs) {
        if (!VoiceManager.getInstance().isCallActive()) {
          sendTogglePause();
          pausedByUs = false;
        }
      }
    }

    private void sendTogglePause() {
      Context context = PingerApplication.getInstance()
          .getApplicationContext();
      // The command is a toggle, so sending it twice returns the music to its earlier state.
      Intent intent = new Intent("com.android.music.musicservicecommand");
      intent.putExtra("command", "togglepause");
      context.sendBroadcast(intent);
    }
  }
}
