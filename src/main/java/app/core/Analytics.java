/*
 * Keeps the static analytics setup that AnalyticsEvent reads, and records events when they are
 * sent. Setup calls fill the enabled keys, the unique-id target, the tracker and the listener.
 * Each new AnalyticsEvent calls begin, which posts a LogCallChecker holding the event's session to
 * the main thread five seconds later. send marks that session and calls log, which does nothing
 * while tracking is off. Otherwise log forwards unique-id events to the tracker and tells the
 * listener of events that reached an enabled key or the tracker target.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;
import java.util.logging.Level;

/**
 * Holds the analytics setup (enabled keys, the unique-id tracker, the listener) and records sent
 * events locally: nothing leaves the app except what the configured tracker forwards to the app's
 * own event log. Every created event opens a LogSession that LogCallChecker reports when the event
 * is never sent.
 */
public final class Analytics {

    /** Time a created event has to be sent before it is reported. */
    private static final long LOG_CHECK_DELAY = 5000;

    /**
     * Only keys added through enable count in log. The set starts empty, so an event sent before
     * setup reaches no key. It is a synchronized set so adds and lookups from different threads
     * see one consistent set.
     */
    private static final Set<AnalyticsEvent.AnalyticsEventKey> enabledKeys =
            Collections.synchronizedSet(EnumSet.noneOf(AnalyticsEvent.AnalyticsEventKey.class));
    /**
     * While false, log returns at once and nothing reaches the tracker or listener. start() turns
     * it back on.
     */
    private static volatile boolean tracking = true;
    private static AppboyUniqueId uniqueId;
    private static AnalyticsTracker tracker;
    private static AnalyticsEvent.AnalyticsListener listener;
    private static SharedPreferences uniqueLogs;
    private static Handler handler;
    private static Analytics instance;

    /**
     * registerListener sets this to the same object as listener. It receives the Errors the
     * tracker throws.
     */
    static AnalyticsEvent.AnalyticsListener errorListener;

    /**
     * The keys under the names the older screens use.
     */
    public static final class EventKey {
        public static final AnalyticsEvent.AnalyticsEventKey FB = AnalyticsEvent.AnalyticsEventKey.FB;
        public static final AnalyticsEvent.AnalyticsEventKey APPBOY = AnalyticsEvent.AnalyticsEventKey.APPBOY;

        private EventKey() {
        }
    }

    public static final class AnalyticsEventKey {
        public static final AnalyticsEvent.AnalyticsEventKey FB = AnalyticsEvent.AnalyticsEventKey.FB;
        public static final AnalyticsEvent.AnalyticsEventKey APPBOY = AnalyticsEvent.AnalyticsEventKey.APPBOY;

        private AnalyticsEventKey() {
        }
    }

    static class LogSession {
        final AnalyticsEvent event;
        /**
         * Set by send and read by the delayed checker on the main thread, hence volatile.
         */
        volatile boolean logged;

        LogSession(AnalyticsEvent event) {
            this.event = event;
        }
    }

    private Analytics() {
    }

    public static synchronized Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    public static AnalyticsEvent createEvent(String name) {
        return AnalyticsEvent.create(name);
    }

    static void enable(Context context, AnalyticsEvent.AnalyticsEventKey key) {
        enabledKeys.add(key);
    }

    /**
     * A null tracker clears the previous one. A non-null tracker is attached to the context before
     * any event is forwarded to it.
     */
    static void configure(Context context, AppboyUniqueId id, AnalyticsTracker eventTracker) {
        uniqueId = id;
        tracker = eventTracker;
        if (tracker != null) {
            tracker.attach(context);
        }
    }

    static void registerListener(AnalyticsEvent.AnalyticsListener eventListener, SharedPreferences prefs) {
        listener = eventListener;
        errorListener = eventListener;
        uniqueLogs = prefs;
    }

    public static void setTracking(boolean enabled) {
        tracking = enabled;
    }

    /**
     * Called when a screen starts: tracking resumes.
     */
    public static void start() {
        tracking = true;
    }

    public static void trackAction(String action) {
        AnalyticsEvent.create(action).to(AnalyticsEvent.AnalyticsEventKey.FB).send();
    }

    public static void trackClick(String label) {
        AnalyticsEvent.create("Clicks").to(AnalyticsEvent.AnalyticsEventKey.FB).param("Clicks", label).send();
    }

    public static void trackPage(String page) {
        AnalyticsEvent.create(page).to(AnalyticsEvent.AnalyticsEventKey.FB).send();
    }

    public static void trackSource(String source) {
        AnalyticsEvent.create("Source").to(AnalyticsEvent.AnalyticsEventKey.FB).param("Source", source).send();
    }

    /**
     * The event name doubles as the parameter key: trackEvent("Signup", "email") sends Signup with
     * {Signup=email}.
     */
    public static void trackEvent(String name, String value) {
        AnalyticsEvent.create(name).to(AnalyticsEvent.AnalyticsEventKey.FB).param(name, value).send();
    }

    public void trackEvent(String name, String key, String value) {
        AnalyticsEvent.create(name).to(AnalyticsEvent.AnalyticsEventKey.FB).param(key, value).send();
    }

    /**
     * With unique true the event also targets the unique-id, so it goes to the tracker as well. If
     * no id is configured it stays an FB-only event.
     */
    public void trackEvent(String name, String key, String value, boolean unique) {
        AnalyticsEvent event = AnalyticsEvent.create(name).to(AnalyticsEvent.AnalyticsEventKey.FB).param(key, value);
        if (unique && uniqueId != null) {
            event.to(uniqueId);
        }
        event.send();
    }

    public void logEvent(String name) {
        AnalyticsEvent.create(name).to(AnalyticsEvent.AnalyticsEventKey.FB).send();
    }

    static void report(String message, boolean error) {
        AppLogger.getInstance().log(error ? Level.SEVERE : Level.INFO, "Analytics: " + message);
    }

    /**
     * Opens the session of a new event and schedules the check that it gets sent.
     */
    static LogSession begin(AnalyticsEvent event) {
        LogSession session = new LogSession(event);
        // The handler is made lazily on the main looper, and the lock keeps two first events from
        // creating two handlers.
        synchronized (Analytics.class) {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
        }
        handler.postDelayed(new LogCallChecker(session), LOG_CHECK_DELAY);
        return session;
    }

    /**
     * Records the event for each of its targets: enabled keys are logged here, the unique-id
     * target hands it to the tracker.
     */
    static void log(AnalyticsEvent event) {
        if (!tracking) {
            return;
        }
        boolean toTracker = false;
        boolean logged = false;
        // A repeated key target only ORs into logged again, and any target that is neither a key
        // nor the unique-id is ignored.
        for (AnalyticsEvent.Target target : event.getTargets()) {
            if (target instanceof AnalyticsEvent.AnalyticsEventKey) {
                logged |= enabledKeys.contains(target);
            } else if (target instanceof AppboyUniqueId) {
                toTracker = true;
            }
        }
        if (toTracker && tracker != null && event.getName() != null) {
            try {
                // Only Errors from the tracker are caught and passed to errorListener; exceptions
                // reach the caller of send.
                tracker.logEvent(new TrackerEvent(event.getName(), event.getParams()));
            } catch (Error e) {
                if (errorListener != null) {
                    errorListener.onEventLogError(e);
                }
            }
        }
        // Example: an event to FB and the unique-id, with FB enabled and a tracker set, goes to
        // the tracker, and the listener gets its text with true. An event to a key never enabled
        // and with no unique-id is not reported to the listener.
        if ((logged || toTracker) && listener != null) {
            listener.onEventLogged(event.toString(), toTracker && tracker != null);
        }
    }
}
