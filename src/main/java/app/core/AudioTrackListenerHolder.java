package app.core;

import tv.melsadex.exoplayer.audio.AudioTrack;

/**
 * Holds the listener that is told when the player's audio track fails to initialise.
 */
class AudioTrackListenerHolder {

    final Listener listener;

    AudioTrackListenerHolder(Listener listener) {
        this.listener = listener;
    }

    interface Listener {
        void onInitializationError(AudioTrack.InitializationException error);
    }
}
