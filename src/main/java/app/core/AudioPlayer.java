/*
 * Plays one audio file through an Android MediaPlayer held in a static field, so every AudioPlayer
 * shares the same player. load builds and prepares the player asynchronously, and the
 * PlayerListener hears about the start, readiness, duration, position and completion. While
 * playing, reportPosition reposts itself through the handler to stream positions. togglePlayback
 * stops, releases and reloads the same file so a fresh player is ready for the next play. The
 * constructor puts the device in a communication audio mode, and setSpeakerphoneOn switches
 * between that mode and normal.
 */
package app.core;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.galvidex.textfree.call.app.TFApplication;

import java.io.IOException;

public class AudioPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener
{
    public interface PlayerListener{
        void onLoadStarted();
        void onPlaybackCompleted();
        void onPlayerReady();
        void onDurationKnown(long duration);
        void onPositionChanged(long position);
    }

    private static MediaPlayer mediaPlayer;

    private PlayerListener listener;
    private String dataSource;

    /**
     * True from play() until completion or a toggle; it also gates position reports and their
     * rescheduling.
     */
    boolean playing;

    private AudioManager audioManager;
    private int audioMode;

    private final Handler handler = new Handler();
    private Runnable positionUpdater = new AudioWriterTask( this );

    private boolean preparing;

    public AudioPlayer()
    {
        audioManager = (AudioManager) TFApplication.getInstance().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        // MODE_IN_COMMUNICATION on Lollipop and later, MODE_IN_CALL before; setSpeakerphoneOn
        // returns to this mode when the speaker is turned off.
        audioMode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_IN_CALL;

        audioManager.setMode( audioMode );
    }

    public void load( String filePath )
    {
        // Sets preparing before prepareAsync; onPrepared clears it. If setDataSource throws, the
        // load ends in onCompletion, as an unhandled player error does, and preparing stays true.
        Assertions.check(BuildFlags.DEBUG && !TextUtils.isEmpty(filePath), "data source can not be empty");

        dataSource = filePath;
        preparing = true;

        if ( listener != null )
        {
            listener.onLoadStarted();
        }

        // A new instance replaces the shared static reference, so an earlier player is no longer
        // reachable from any AudioPlayer.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener( this );
        mediaPlayer.setOnPreparedListener( this );
        mediaPlayer.setOnErrorListener( new AudioErrorListener( this ) );
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        try
        {
            mediaPlayer.setDataSource( filePath );
            mediaPlayer.prepareAsync();
        }
        catch ( IOException e )
        {
            e.printStackTrace();
            onCompletion( mediaPlayer );
        }
    }

    final void reportPosition()
    {
        if (mediaPlayer != null) {
            long position = mediaPlayer.getCurrentPosition();

            if (listener != null && playing) {
                listener.onPositionChanged(position);
            }

            if (playing) {
                // Reschedules roughly every 16 ms (1000 / 60 in integer division); once playing is
                // false, the next run neither reports nor reschedules, which ends the chain.
                handler.postDelayed(positionUpdater, 1000 / 60);
            }
        }
    }

    public void setListener( PlayerListener l )
    {
        listener = l;
    }

    public void play()
    {
        // A released player (releasePlayer) is loaded again first; the listener hears when it is ready.
        if ( mediaPlayer == null )
        {
            load( dataSource );
            return;
        }

        // Must be set before reportPosition, which both reports and schedules the next update only
        // while playing is true.
        playing = true;

        reportPosition();

        mediaPlayer.start();
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isPreparing()
    {
        return preparing;
    }

    @Override
    public void onCompletion( MediaPlayer p1 )
    {
        playing = false;

        if ( listener != null )
        {
            listener.onPlaybackCompleted();
        }
    }

    public void togglePlayback()
    {
        if ( playing )
        {
            // After stopping, the same file is loaded again so a fresh prepared player is waiting
            // for the next toggle; playing is cleared only after that reload.
            mediaPlayer.stop();

            destroy();

            if ( !TextUtils.isEmpty( dataSource ) )
            {
                load( dataSource );
            }

            playing = false;
        }
        else
        {
            play();
        }
    }

    public void setSpeakerphoneOn( boolean on )
    {
        //Below Lollipop, audioManager mode will be in IN_CALL mode
        int mode = on ? AudioManager.MODE_NORMAL : audioMode;

        audioManager.setMode( mode );
        audioManager.setSpeakerphoneOn(on);
    }

    @Override
    public boolean onError( MediaPlayer p1, int p2, int p3 )
    {
        return false;
    }

    @Override
    public void onPrepared( MediaPlayer p1 )
    {
        // Ready is reported before the duration, which MediaPlayer gives in milliseconds;
        // preparing is cleared even when no listener is set.
        if ( listener != null && mediaPlayer != null )
        {
            listener.onPlayerReady();
            listener.onDurationKnown( mediaPlayer.getDuration() );
        }

        preparing = false;
    }

    public void destroy()
    {
        if ( mediaPlayer != null )
        {
            // Callbacks are detached before release, so the released player no longer calls back
            // into this object.
            mediaPlayer.setOnCompletionListener( null );
            mediaPlayer.setOnPreparedListener( null );
            mediaPlayer.setOnErrorListener( null );

            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
        }
    }

    /**
     * This method also nulls the shared field, so a later play() takes the reload path through
     * load(dataSource).
     */
    public void releasePlayer()
    {
        if ( mediaPlayer != null )
        {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
