package app.core;

import android.app.Activity;
import android.webkit.WebView;

/**
 * The factory is responsible for constructing new trackers of both the
 * {@link Readiness} and {@link VideoTracker} variety for a particular {@link
 * Activity}.
 */
public abstract class TrackerFactory {

    /**
     * Initializes an {@link TrackerFactory} instance.
     *
     * @param activity The {@link Activity} within which we expect trackers to be
     *                 used.
     * @return A {@link TrackerFactory} bound to the supplied activity, or an
     * {@link NoOpTrackers.NoOpTrackerFactory} if it could not be created.
     */
    public static TrackerFactory create(Activity activity) {
        // Any construction failure yields a factory whose trackers do nothing, so callers get
        // neither null nor an Exception from here.
        try {
            return new WebViewTrackerFactory(activity);
        } catch (Exception e) {
            ErrorReporter.report(e);
            return new NoOpTrackers.NoOpTrackerFactory();
        }
    }

    /**
     * Constructs a {@link VideoTracker} for the video specified by {@code
     * videoURL}.
     */
    public abstract VideoTracker createVideoTracker(String videoURL);

    /**
     * Create a Web Tracker for the {@link WebView}.
     *
     * @param webView to track
     * @return instance of {@link Readiness} attached to the supplied {@link
     * WebView}.
     */
    public abstract Readiness createWebTracker(WebView webView);

}
