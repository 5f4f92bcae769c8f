/*
 * Singleton request callback that registers itself on the EventBus when created and unregisters in
 * releaseInstance. It reacts to requests that fail with arg1 of -8 by re-authenticating and
 * retrying. Handling runs under a private lock, so concurrent failures re-authenticate one at a
 * time. Only while the user is logged in and the failed request is not an AuthRequest does it
 * block on AuthManager.fetch. If the fetch succeeds, the request may be re-queued; if it fails
 * with 602 or 603, event 1054 is posted and a forced logout is logged.
 */
package app.core;

import android.os.Message;
import android.util.Pair;

import com.galvidex.textfree.call.app.TFService;

import java.util.logging.Level;

public final class FailedRequestHandler implements RequestCallback {
    private static FailedRequestHandler sInstance;
    private Object lock = new Object();

    private FailedRequestHandler() {
        EventBus.getInstance().register(this);
    }

    public static synchronized FailedRequestHandler getInstance() {
        if (sInstance == null) {
            sInstance = new FailedRequestHandler();
        }
        return sInstance;
    }

    /**
     * After release, the next getInstance builds and registers a fresh handler.
     */
    public static synchronized void releaseInstance() {
        if (sInstance != null) {
            EventBus.getInstance().unregister(sInstance, true);
            sInstance = null;
        }
    }

    @Override
    public void onRequestCompleted(final Request request, final Message message) {
        if (MessageDescriptions.isError(message) && message.arg1 == -8) {
            synchronized (lock) {
                // Read inside the lock so the logged-in check and the re-auth happen as one step.
                boolean isLogged = TFService.getTFInstance().isLogged();
                try {
                    boolean authRequest = request instanceof AuthRequest;
                    // If the user was logged out we can't try to re-auth.
                    if (isLogged && !authRequest) {
                        // Block on the re-auth request.
                        AuthManager authManager = AuthManager.getInstance();
                        ProfileSettings profile = TFService.getTFInstance().getProfile();
                        final Pair<Boolean, Integer> result = authManager.fetch(profile.getUserId(), true);

                        // The persistent flag doubles as a retry marker: the first failure sets it
                        // and re-enqueues, and a second -8 failure finds it true and only logs, so
                        // a request is retried at most once; one that was persistent from the
                        // start is never re-enqueued.
                        if (result.first) {
                            if (!request.getPersistent()) {
                                AppLogger.getInstance().log(Level.INFO, "FailedRequestManager: failed retrying request: " + request.getClass().getSimpleName());
                                request.setPersistent(true);
                                request.enqueue();
                            } else {
                                AppLogger.getInstance().log(Level.INFO, "FailedRequestManager: retrying failed: " + request.getClass().getSimpleName());
                            }
                        } else {
                            if (result.second == 602 || result.second == 603) {
                                EventBus.getInstance().post(1054);
                                AppLogger.getInstance().log(Level.SEVERE, "FailedRequestManager: User auth was unsuccessful. Forcing logout.");
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception, including one from the re-auth fetch, is logged and swallowed
                    // so the callback never throws.
                    AppLogger.getInstance().logStackTrace(Level.SEVERE, e);
                }
            }
        }
    }
}
