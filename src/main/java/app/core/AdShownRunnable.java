/*
 * Runs later to check whether the ad view is on screen. If it is, it marks the holder shown and,
 * when the request asks for it, resumes the ad through AdView.resumeAd.
 */
package app.core;

import com.galvidex.adlib.ui.AdView;

public class AdShownRunnable implements Runnable {
    final AdHolder adHandler;
    final AdRequest adSpec;
    final AdView adView;

    public AdShownRunnable(AdView adView, AdHolder adHandler, AdRequest adSpec) {
        this.adView = adView;
        this.adHandler = adHandler;
        this.adSpec = adSpec;
    }

    public void run() {
        // Nothing changes when the view is not shown; this code never clears the holder's shown
        // flag.
        if (this.adView.isShown()) {
            this.adHandler.setShown(true);
            if (this.adSpec.shouldResumeAd()) {
                AdView.resumeAd(this.adView, this.adHandler);
            }
        }
    }
}
