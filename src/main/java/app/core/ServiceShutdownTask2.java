package app.core;

import com.galvidex.textfree.call.app.TFService;

/**
 * Runnable that updates the user profile when run.
 */
public class ServiceShutdownTask2 implements Runnable {
    final TFService service;

    public ServiceShutdownTask2(TFService service) {
        this.service = service;
    }

    @Override
    public void run() {
        AnalyticsHelper.AppboyHelper.updateUserProfile();
    }
}
