/*
 * Callback that TrackerLoader invokes to build a native video tracker for one video URL, wiring in
 * the factory's session events and the shared settings; create wraps the new tracker in a
 * successful TaskResult and logs only when settings are enabled.
 */
package app.core;

import android.util.Log;

class NativeVideoTrackerSource implements TrackerLoader.TrackerLoaderCallback<VideoTracker> {
    final WebViewTrackerFactory factory;
    final Controller settings;
    final String videoUrl;

    NativeVideoTrackerSource(
            WebViewTrackerFactory factory,
            Controller settings,
            String videoUrl) {
        this.factory = factory;
        this.settings = settings;
        this.videoUrl = videoUrl;
    }

    @Override
    public TaskResult<VideoTracker> create() {
        if (settings.isEnabled()) {
            Log.d("MoatFactory", "Creating NativeVideo tracker.");
        }
        return TaskResult.<VideoTracker>success(
                new NativeVideoTracker(videoUrl, factory.tracker, settings)
        );
    }
}
