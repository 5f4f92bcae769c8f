/*
 * Concrete tracker factory bound to one activity. The first construction builds process-wide
 * settings from GlobalConfig, falling back to disabled no-op settings, and publishes them once in
 * a shared AtomicReference; every instance then starts an ActivitySession with those settings. Web
 * and video trackers are built through TrackerLoader with callbacks that reach back into this
 * factory, and any exception yields a no-op tracker instead.
 */
package app.core;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.moat.analytics.mobile.aol.base.exception.MoatException;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicReference;

class WebViewTrackerFactory extends TrackerFactory {

    private static final AtomicReference<Controller> sharedSettings = new AtomicReference<>();

    private final Clock lifecycleHelper = new SystemClockSource();
    final SessionEvents tracker;

    WebViewTrackerFactory(final Activity activity) throws MoatException {
        super();

        if (sharedSettings.get() == null) {
            // Fall back to disabled settings when the real ones cannot be built
            Controller settingsValue = new NoOpTrackers.NoOpTrackerSettings();
            try {
                settingsValue = new AnalyticsCore(GlobalConfig.instance);
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
            // compareAndSet keeps the first published settings if two constructors race, so both
            // instances then read the same value.
            sharedSettings.compareAndSet(null, settingsValue);
        }
        tracker = new ActivitySession(activity, sharedSettings.get());
        // Session events start here, before any tracker built by this factory can read them via
        // factory.tracker.
        tracker.start();
    }

    @Override
    public Readiness createWebTracker(WebView webView) {
        try {
            return buildWebTracker(webView);
        } catch (Exception e) {
            ErrorReporter.report(e);
            return new NoOpTrackers.NoOpWebTracker();
        }
    }

    @Override
    public VideoTracker createVideoTracker(final String videoURL) {
        try {
            return buildVideoTracker(videoURL);
        } catch (Exception e) {
            ErrorReporter.report(e);
            return new NoOpTrackers.NoOpVideoTracker();
        }
    }

    private Readiness buildWebTracker(WebView webView) throws MoatException {
        WebViewValidator.validate(webView);

        // The callback gets a weak reference so it does not itself keep the WebView reachable.
        WeakReference<View> webViewWeakReference = new WeakReference<View>(webView);

        Controller settings = sharedSettings.get();

        return TrackerLoader.load(
                settings,
                new WebTrackerCallback(this, webViewWeakReference, settings), new TypeAdapters.ListenerFactory());
    }

    private VideoTracker buildVideoTracker(String videoURL) throws MoatException {
        Controller settings = sharedSettings.get();
        return TrackerLoader.load(
                settings,
                new NativeVideoTrackerSource(this, settings, videoURL),
                new NativeVideoTracker.NativeVideoTrackerFactory()
        );
    }

}
