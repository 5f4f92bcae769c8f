/*
 * Logs how many start-up requests the splash holds, then posts the whole list at once on the
 * shared event bus.
 */
package app.core;

import com.galvidex.textfree.call.activities.TFSplash;

import java.util.List;

/**
 * Sends the splash's start-up requests.
 */
public class SplashRequestsRunnable implements Runnable {
    private final TFSplash splash;
    private final List<? extends Request> requests;

    public SplashRequestsRunnable(TFSplash splash, List<? extends Request> requests) {
        this.splash = splash;
        this.requests = requests;
    }

    @Override
    public void run() {
        // The requests list must not be null, since size() is read before anything is posted.
        AppLogger.getInstance().info("TFSplash sending " + requests.size() + " startup requests");
        EventBus.getInstance().postAll(requests);
    }
}
