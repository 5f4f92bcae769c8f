/*
 * Error listener whose onError returns false, so MediaPlayer then calls the completion listener,
 * which ends playback in AudioPlayer.onCompletion.
 */
package app.core;

import android.media.MediaPlayer;

class AudioErrorListener implements MediaPlayer.OnErrorListener
{
    final AudioPlayer player;

    AudioErrorListener( AudioPlayer player )
    {
        this.player = player;
    }

    @Override
    public boolean onError( MediaPlayer p1, int p2, int p3 )
    {
        return false;
    }
}
