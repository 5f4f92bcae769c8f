/*
 * Runnable that, when run, calls AnalyticsHelper.AppboyHelper.updateUserProfile; it keeps the
 * service it was built with as a field.
 */
package app.core;

import com.galvidex.textfree.call.app.TFService;

public class AppboyProfileUpdateRunnable implements Runnable {
    final TFService service;

    public AppboyProfileUpdateRunnable(TFService service) {
        this.service = service;
    }

    @Override
    public void run() {
        AnalyticsHelper.AppboyHelper.updateUserProfile();
    }
}
