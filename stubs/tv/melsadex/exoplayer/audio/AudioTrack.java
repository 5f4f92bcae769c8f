// Stand-in for the audio track of the player bundled in the video ad SDK (tv.melsadex.exoplayer.audio.AudioTrack): the error its initialisation reports.
package tv.melsadex.exoplayer.audio;

public final class AudioTrack {

    private AudioTrack() {
    }

    public static final class InitializationException extends Exception {
    }
}
