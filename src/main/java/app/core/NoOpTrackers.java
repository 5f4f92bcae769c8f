package app.core;

import android.media.MediaPlayer;
import android.view.View;
import android.webkit.WebView;

import java.util.Map;

abstract class NoOpTrackers {

    static class NoOpVideoTracker implements VideoTracker {
        @Override
        public void sendMetadata(Map<String, Object> map) {

        }

        @Override
        public boolean track(Map<String, String> map, MediaPlayer mediaPlayer, View player) {
            // Returning false tells callers that tracking did not start, matching the interface's
            // success flag.
            return false;
        }
    }

    static class NoOpWebTracker implements Readiness {
        @Override
        public boolean isReady() {
            return false;
        }
    }

    public static class NoOpTrackerFactory extends TrackerFactory {

        @Override
        public Readiness createWebTracker(WebView webView) {
            return new NoOpTrackers.NoOpWebTracker();
        }

        @Override
        public VideoTracker createVideoTracker(final String videoURL) {
            return new NoOpTrackers.NoOpVideoTracker();
        }
    }

    static class NoOpTrackerSettings implements Controller {

        @Override
        public State getState() {
            return State.OFF;
        }

        @Override
        public int getVersion() {
            return 200;
        }

        @Override
        public boolean isEnabled() {
            return false;
        }

        @Override
        public void addListener(Controller.Listener listener) {

        }
    }

}
