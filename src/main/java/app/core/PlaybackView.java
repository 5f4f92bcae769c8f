package app.core;

/**
 * Interface for views that display playback information
 */
public interface PlaybackView {

    enum PlaybackState {
        DOWNLOADING,
        PLAYING,
        PAUSED,
        STOPPED
    }

    /**
     * Called to reflect each change between the playback states listed above.
     */
    void setState(PlaybackState state);
    void setProgress(int position, int duration);
    String getTitle();
}
