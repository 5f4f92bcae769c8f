package app.core;

import android.media.MediaPlayer;
import android.view.View;

import java.util.Map;

/**
 * Clients can instantiate a {@link VideoTracker} instance via a {@link
 * TrackerFactory}. Use the {@link TrackerFactory#createVideoTracker(String)} method to do so.
 */
public interface VideoTracker {

    /**
     * Passes metadata about the current video to the {@link VideoTracker}.
     *
     * @param metaData {@link Map} with metadata details
     */
    @Deprecated
    void sendMetadata(Map<String, Object> metaData);

    /**
     * Notification method that tells the {@link VideoTracker} to start tracking a video.
     *
     * @param customMetadata {@link Map} of custom metadata key-value pairs
     * @param mediaPlayer    {@link MediaPlayer} playing the video
     * @param view           An Android {@link View} that contains the video
     * @return a Boolean indicating whether initialization of {@link VideoTracker} for
     * given video happened successfully.
     */
    boolean track(Map<String, String> customMetadata, MediaPlayer mediaPlayer, View view);

}
