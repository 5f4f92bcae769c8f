/*
 * Runnable that carries an audio track initialization exception to the holder's
 * listener.onInitializationError. The exception is fixed at construction, while the listener field
 * is read only when the runnable runs.
 */
package app.core;

import tv.melsadex.exoplayer.audio.AudioTrack;

class AudioInitErrorReporter implements Runnable {

    final AudioTrackListenerHolder holder;
    final AudioTrack.InitializationException error;

    AudioInitErrorReporter(AudioTrackListenerHolder holder, AudioTrack.InitializationException error) {
        this.holder = holder;
        this.error = error;
    }

    public void run() {
        this.holder.listener.onInitializationError(this.error);
    }
}
