package app.core;

/** Hears the events of a Google ad; each event does nothing unless overridden. */
public abstract class GoogleAdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
