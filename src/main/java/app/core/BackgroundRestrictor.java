package app.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Decides per request identifier whether work may run. Restriction starts restrictionDelay after
 * moveToBackground and ends at liftBackgroundRestriction.
 */
public class BackgroundRestrictor implements RestrictionPolicy {

    /**
     * Linked sets ignore duplicate ids and keep insertion order. An id in both sets is always
     * allowed, since this set is checked first.
     */
    private Set<Integer> alwaysAllowed = new LinkedHashSet<>();
    private Set<Integer> contextAllowed = new LinkedHashSet<>();
    /**
     * Starts true, so requests are restricted until liftBackgroundRestriction runs. It is
     * volatile because the timer sets it on the main thread.
     */
    private volatile boolean restricted = true;
    private RestrictionHost host;
    private long restrictionStartTime = System.currentTimeMillis();
    private RestrictionTimer pendingRestriction;
    private long restrictionDelay = 2 * 60 * 1000;          // two minutes
    /**
     * Bound to the main looper, so RestrictionTimer.run always executes on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private AppNameProvider appNameProvider;

    public interface AppNameProvider {
        String getAppName(int requesterId);
    }

    public BackgroundRestrictor(Context context, RestrictionHost host) {
        this.host = host;
    }

    public void moveToBackground() {
        logMessage("moveToBackground(). Issue delayed restriction command. Must wait: " + (restrictionDelay / 1000) + " sec");
        // Drops any earlier timer, so only one is queued and each call restarts the full delay,
        // e.g. 120 s from now.
        cancelPendingRestriction();
        pendingRestriction = new RestrictionTimer();
        handler.postDelayed(pendingRestriction, restrictionDelay);
    }

    public void liftBackgroundRestriction() {
        logMessage("liftBackgroundRestriction(). Everything goes after this point");
        // Cancelling first keeps a queued timer from turning restriction back on after this call.
        cancelPendingRestriction();
        restricted = false;
        restrictionStartTime = 0;
    }

    private void cancelPendingRestriction() {
        if (pendingRestriction != null) {
            logMessage("Removed pending restriction command after " + (System.currentTimeMillis() - pendingRestriction.getStartTime()) / 1000 + " sec");
            handler.removeCallbacks(pendingRestriction);
            pendingRestriction = null;
        }
    }

    public void addAlwaysAllowed(Integer... ids) {
        alwaysAllowed.addAll(Arrays.asList(ids));
    }

    public void addContextAllowed(Integer... ids) {
        contextAllowed.addAll(Arrays.asList(ids));
    }

    public void setAppNameProvider(AppNameProvider appNameProvider) {

        this.appNameProvider = appNameProvider;
    }

    private boolean isRestricted() {
        return restricted;
    }

    /**
     * Checks the request, logs the decision and reports rejections when the host has logging enabled.
     *
     * @param request representative of request being checked
     */

    @Override
    public boolean checkRequest(Identifiable request) {
        // The returned flag is exactly the decision from evaluateRequest; the rest is only logging
        // and reporting.
        Pair<Boolean, String> results = evaluateRequest(request);

        if (results.first) {
            logMessage("Allowing request: " + request.getClass().getSimpleName() + "[" +
                    request.getIdentifier() + "]. Reason: " + results.second);

        }
        else {
            // An empty name is used when no provider is set, so logs and records still get a
            // value.
            String appName = appNameProvider != null
                    ? appNameProvider.getAppName(request.getIdentifier())
                    : "";

            logMessage("Reject request: " + request.getClass().getSimpleName() + "[" +
                    request.getIdentifier() + ": " + appName + "]. Reason: " + results.second);

            // Rejections are stored only when a host exists and has logging enabled.
            if(host != null && host.isLoggingEnabled())
                reportRejection(request, appName);
        }

        return results.first;
    }

    /**
     * While restricted, compares incoming reques with {@code alwaysAllowed} list. If found, it is passed.
     * If no, compares this reques with {@code contextAllowed} list. If found, {@code isAllowedInContext()} method has
     * to return true to pass. If no, {@code false} is returned unconditionally.
     * Outside of restrictive mode every request is passed.
     *
     * @param request representative of request being checked
     */

    private Pair<Boolean, String> evaluateRequest(Identifiable request) {
        int id = request.getIdentifier();

        if (isRestricted()) {

            if (alwaysAllowed.contains(id))
                return new Pair<>(true, "Is always allowed");
            else if (contextAllowed.contains(id)) {
                // Ids in the context set defer to the request on every call, so the same id can
                // pass or fail over time.
                boolean allow = request.isAllowedInContext();
                return new Pair<>(allow, "isInAllowedContext: " + allow);
            }
            else {
                long delay = System.currentTimeMillis() - restrictionStartTime;

                return new Pair<>(false, "Neither always nor contextually allowed. Restriction in efect for: " + delay / 1000 + " sec");
            }
        }

        return new Pair<>(true, "Not in restrictive mode");
    }

    private void reportRejection(Identifiable request, String appName) {
        RestrictionRecord record = new RestrictionRecord();

        record.setIdentifier(request.getIdentifier());
        record.setMetaData(request.getMetaData());
        record.setTimestamp(System.currentTimeMillis());
        record.setRestrictionName(appName);

        RestrictionStore.save(record, host.getContext());
    }

    /**
     * Returns a pooled Message only when the policy rejects the request, with what set to its
     * identifier. Returns null when it is allowed.
     */
    public static<R extends Identifiable, M extends RestrictionPolicy> Message createRejectionMessage(R request, M policy) {
        boolean pass = !policy.checkRequest(request);

        if(pass) {
            Message msg = Message.obtain();

            msg.arg1 = -9283;
            msg.what = request.getIdentifier();

            return msg;
        }

        return null;
    }

    /**
     * This interface provides access to and from host app
     */

    public interface RestrictionHost {
        void logMessage(String message);
        boolean isLoggingEnabled();
        Context getContext();
    }

    /**
     * This {@code Runnable} is posted with a delay after entering background and puts the restriction into effect.
     */

    private class RestrictionTimer implements Runnable {
        /**
         * Set when the timer is created, i.e. when posted. It is used only to log how long a
         * cancelled timer waited.
         */
        private long startTime;

        public RestrictionTimer() {
            startTime = System.currentTimeMillis();
        }

        public long getStartTime() {
            return startTime;
        }

        @Override
        public void run() {
            logMessage("Restriction moves into effect!");
            restricted = true;
            restrictionStartTime = System.currentTimeMillis();
            // Clearing the reference keeps a later cancel from removing and logging a timer that
            // has already run.
            pendingRestriction = null;
        }
    }

    private void logMessage(String message) {
        // Messages are dropped when there is no host or the text is empty.
        if(host != null && !TextUtils.isEmpty(message))
            host.logMessage("BackgroundRestrictor: " + message);
    }
}
