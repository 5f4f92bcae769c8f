/*
 * Lets Android's MediaController widget drive a PlaybackEngine. Play and pause map to the engine's
 * play-when-ready flag, and isPlaying reads that flag back. A duration of -1 is treated as
 * unknown, so positions and durations are reported as 0.
 */
package app.core;

import android.widget.MediaController;

public class MediaControllerAdapter implements MediaController.MediaPlayerControl {

    private final PlaybackEngine player;

    public MediaControllerAdapter(PlaybackEngine player) {
        this.player = player;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        // Audio session ids are not supported, so any caller of this method gets
        // UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    @Override
    public int getBufferPercentage() {
        return player.getBufferedPercentage();
    }

    @Override
    public int getCurrentPosition() {
        // The long position is narrowed to int, and an unknown duration reports 0 whatever the
        // engine's position is.
        return (player.getDuration() == -1L) ? 0 : (int) player.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return (player.getDuration() == -1L) ? 0 : (int) player.getDuration();
    }

    @Override
    public boolean isPlaying() {
        return player.getPlayWhenReady();
    }

    @Override
    public void start() {
        player.setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        player.setPlayWhenReady(false);
    }

    @Override
    public void seekTo(int pos) {
        // The target is clamped into the known duration: with a duration of 10000, pos -5 seeks to
        // 0 and pos 20000 seeks to 10000.
        long ms = (player.getDuration() == -1L) ? 0 : Math.min(Math.max(0, pos), getDuration());
        player.seekTo(ms);
    }
}
