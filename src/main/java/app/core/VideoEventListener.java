/*
 * Declares ten playback callbacks, each returning nothing; only the failure callback carries data,
 * the exception that caused it.
 */
package app.core;

/**
 * Events of the ad's video playback.
 */
public interface VideoEventListener {

    void onVideoPlaybackFailed(Exception e);

    void onReadyToPlay();

    void onAdDidStart();

    void onAdWillStop();

    void onAdDidStop();

    void onAdDidPause();

    void onAdDidResume();

    void onAdDidMute();

    void onAdDidUnmute();

    void onAdDidSkip();
}
