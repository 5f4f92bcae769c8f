/*
 * Builds one analytics event by chaining calls, and hands it to Analytics when it is sent. The
 * constructor itself calls Analytics.begin, so every event, whatever factory made it, has a
 * session and a delayed send check from the start. The many factory, target, parameter and sending
 * methods are aliases that end in create, to, addParam and send. Targets and parameters build up
 * in place until send sets the session flag and calls Analytics.log, which reads them back through
 * the getters.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One analytics event being built: a name (none for user attributes), the targets it goes to and
 * its parameters. send()/log() hands it to Analytics, which records it locally; events for the
 * unique-id target go to the configured tracker. An event never sent is reported by
 * LogCallChecker.
 */
public class AnalyticsEvent {

    /**
     * Something an event can be sent to.
     */
    public interface Target {
    }

    /**
     * Turned on through enable. In Analytics.log a key target counts only when it is in the
     * enabled set.
     */
    public enum AnalyticsEventKey implements Target, AnalyticsKey {
        FB,
        ADJUST,
        APPBOY
    }

    /**
     * The keys under the name some screens use.
     */
    public static final class Provider {
        public static final AnalyticsEventKey FB = AnalyticsEventKey.FB;
        public static final AnalyticsEventKey APPBOY = AnalyticsEventKey.APPBOY;

        private Provider() {
        }
    }

    public static final class Destination {
        public static final AnalyticsEventKey FB = AnalyticsEventKey.FB;
        public static final AnalyticsEventKey APPBOY = AnalyticsEventKey.APPBOY;

        private Destination() {
        }
    }

    /**
     * Set through registerListener. e2eEnabled is true when the event had the unique-id target and
     * a tracker was configured.
     */
    public interface AnalyticsListener {
        void onEventLogged(String event, boolean e2eEnabled);

        void onEventLogError(Error error);
    }

    private final String name;
    /**
     * Kept as a list, so a target added twice appears twice; Analytics.log treats the repeat the
     * same as one.
     */
    private final List<Target> targets = new ArrayList<Target>();
    /**
     * Insertion order is kept for toString and for the tracker, and putting a key again replaces
     * its value without moving it.
     */
    private final Map<String, Object> params = new LinkedHashMap<String, Object>();
    private final Analytics.LogSession session;

    protected AnalyticsEvent(String name) {
        this.name = name;
        // Runs in the constructor, so an event that is built but never sent still has its check
        // pending.
        this.session = Analytics.begin(this);
    }

    /* Creation */

    public static AnalyticsEvent create(String name) {
        return new AnalyticsEvent(name);
    }

    /**
     * An event without a name carries user attributes.
     */
    public static AnalyticsEvent create() {
        return new AnalyticsEvent(null);
    }

    public static AnalyticsEvent newEvent(String name) {
        return create(name);
    }

    public static AnalyticsEvent named(String name) {
        return create(name);
    }

    public static AnalyticsEvent start(String name) {
        return create(name);
    }

    public static AnalyticsEvent createEvent(String name) {
        return create(name);
    }

    public static AnalyticsEvent event(String name) {
        return create(name);
    }

    /**
     * Each call builds a new nameless attribute event with its own session, not a shared one.
     */
    public static AnalyticsEvent getInstance() {
        return create();
    }

    public static AnalyticsEvent createDefault() {
        return create();
    }

    public static AnalyticsEvent attributes() {
        return create();
    }

    /* Setup */

    public static void enable(Context context, AnalyticsEventKey key) {
        // These setup calls forward to Analytics' static state. A key must be enabled here before
        // events sent to it are reported to the listener.
        Analytics.enable(context, key);
    }

    public static void configure(Context context, AppboyUniqueId uniqueId, AnalyticsTracker tracker) {
        Analytics.configure(context, uniqueId, tracker);
    }

    public static void registerListener(AnalyticsListener listener, SharedPreferences uniqueLogs) {
        Analytics.registerListener(listener, uniqueLogs);
    }

    /* Targets */

    public AnalyticsEvent to(Target... targets) {
        // Targets are appended, never replaced, so to(FB).to(APPBOY) sends to both.
        Collections.addAll(this.targets, targets);
        return this;
    }

    public AnalyticsEvent withKey(Target... targets) {
        return to(targets);
    }

    public AnalyticsEvent setKey(Target... targets) {
        return to(targets);
    }

    public AnalyticsEvent withProvider(Target... targets) {
        return to(targets);
    }

    public AnalyticsEvent into(Target... targets) {
        return to(targets);
    }

    public AnalyticsEvent withUniqueId(Target... targets) {
        return to(targets);
    }

    public AnalyticsEvent forKey(Target... targets) {
        return to(targets);
    }

    public AnalyticsEvent provider(Target... targets) {
        return to(targets);
    }

    public AnalyticsEvent addTarget(Target... targets) {
        return to(targets);
    }

    public AnalyticsEvent withId(Target... targets) {
        return to(targets);
    }

    public AnalyticsEvent withKeyAndId(Target... targets) {
        return to(targets);
    }

    public AnalyticsEvent with(Target... targets) {
        return to(targets);
    }

    public AnalyticsEvent addKey(Target... targets) {
        return to(targets);
    }

    public AnalyticsEvent sendTo(Target... targets) {
        return to(targets);
    }

    public AnalyticsEvent setProviders(Target... targets) {
        return to(targets);
    }

    /* Parameters */

    public AnalyticsEvent addParam(String key, Object value) {
        // A null value is stored as given, and a later call with the same key overwrites the
        // earlier value.
        params.put(key, value);
        return this;
    }

    public AnalyticsEvent addParameter(String key, Object value) {
        return addParam(key, value);
    }

    public AnalyticsEvent param(String key, Object value) {
        return addParam(key, value);
    }

    public AnalyticsEvent putParam(String key, Object value) {
        return addParam(key, value);
    }

    public AnalyticsEvent put(String key, Object value) {
        return addParam(key, value);
    }

    public AnalyticsEvent withValue(String key, Object value) {
        return addParam(key, value);
    }

    public AnalyticsEvent withParam(String key, Object value) {
        return addParam(key, value);
    }

    public AnalyticsEvent with(String key, Object value) {
        return addParam(key, value);
    }

    public AnalyticsEvent withDetail(String key, Object value) {
        return addParam(key, value);
    }

    public AnalyticsEvent withDetails(String key, Object value) {
        return addParam(key, value);
    }

    public AnalyticsEvent withLabel(String key, Object value) {
        return addParam(key, value);
    }

    public AnalyticsEvent addAttribute(String key, Object value) {
        return addParam(key, value);
    }

    public AnalyticsEvent withParams(String key, Object value) {
        return addParam(key, value);
    }

    /* Sending */

    public void send() {
        // The session is flagged before log runs, so the event counts as sent even when tracking
        // is off and log records nothing. Calling send again logs the event again.
        session.logged = true;
        Analytics.log(this);
    }

    public void log() {
        send();
    }

    public void track() {
        send();
    }

    public void commit() {
        send();
    }

    public String getName() {
        return name;
    }

    /**
     * The field itself is returned, not a copy, and Analytics.log reads it directly.
     */
    public List<Target> getTargets() {
        return targets;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    @Override
    public String toString() {
        // Example: create("Clicks").to(FB).param("Clicks", "Home") gives Clicks {Clicks=Home} ->
        // [FB]. A nameless event shows attributes in place of the name.
        return (name != null ? name : "attributes") + " " + params + " -> " + targets;
    }
}
