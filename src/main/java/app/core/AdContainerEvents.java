package app.core;

import tv.melsadex.utils.MelsadexError;

/**
 * Carries a container's events to the controller that owns it.
 */
public class AdContainerEvents {

    private final AdContainerSettings listener;

    public AdContainerEvents(AdContainerSettings listener) {
        this.listener = listener;
    }

    /**
     * @param state 0 the container looks for a slot, 1 a slot is available, -1 no slot.
     */
    public void setState(int state) {
        if (listener != null) {
            listener.onSlotAvailabilityChanged(state);
        }
    }

    /**
     * The ad's place was reached on screen.
     */
    public void startAd() {
        if (listener != null) {
            listener.onSlotReached();
        }
    }

    public void onReady() {
        startAd();
    }

    public void reportError(MelsadexError error) {
        if (listener != null) {
            listener.onContainerError(error);
        }
    }

    public void onError(MelsadexError error) {
        reportError(error);
    }
}
