// Stand-in for ExoMedia's com.devbrackets.android.exomedia.ui.widget.EMVideoView: a video view played by the platform MediaPlayer.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

import app.core.CompletionListener;
import app.core.ErrorListener;
import app.core.PreparedListener;
import app.core.ScaleType;

/**
 * Playback runs through the platform VideoView and its MediaPlayer, unlike ExoMedia, whose view
 * plays through ExoPlayer where the device supports it.
 */
public class EMVideoView extends VideoView {
    private MediaPlayer mediaPlayer;
    private float volume = 1.0f;
    private boolean completed;
    private boolean releaseOnDetachFromWindow = true;
    private PreparedListener preparedListener;
    private CompletionListener completionListener;
    private ErrorListener errorListener;

    public EMVideoView(Context context) {
        super(context);
        init();
    }

    public EMVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EMVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
                mp.setVolume(volume, volume);
                if (preparedListener != null) {
                    preparedListener.onPrepared();
                }
            }
        });
        super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                completed = true;
                if (completionListener != null) {
                    completionListener.onComplete();
                }
            }
        });
        super.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // If this returns false, VideoView itself shows its "cannot play" dialog when
                // attached to a window, and dismissing the dialog runs the completion callback
                // above, which sets completed.
                return errorListener != null && errorListener.onError();
            }
        });
    }

    public void setOnPreparedListener(PreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(CompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    /** VideoView already fits its video centred, the one scale type the app asks for. */
    public void setScaleType(ScaleType scaleType) {
    }

    public void setReleaseOnDetachFromWindow(boolean releaseOnDetach) {
        releaseOnDetachFromWindow = releaseOnDetach;
    }

    /** Called once the listeners are set; this view has no default controls to change, so nothing is done. */
    public void ॱ() {
    }

    @Override
    public void setVideoURI(android.net.Uri uri) {
        completed = false;
        super.setVideoURI(uri);
    }

    @Override
    public void start() {
        completed = false;
        super.start();
    }

    @Override
    public void stopPlayback() {
        mediaPlayer = null;
        super.stopPlayback();
    }

    public void release() {
        stopPlayback();
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (releaseOnDetachFromWindow) {
            release();
        }
    }
}
