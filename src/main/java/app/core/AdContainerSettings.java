package app.core;

import tv.melsadex.utils.MelsadexError;

/**
 * What an ad container reports to the controller that owns it: the slot found in the host view,
 * the loading, expanding and collapsing of the ad, the browser it opened and its errors.
 */
public interface AdContainerSettings {

    /**
     * @param availabilityState 1 a slot is available, 0 a slot will be looked for, -1 no slot.
     */
    void onSlotAvailabilityChanged(int availabilityState);

    void onSlotReached();

    void onAdWillLoad();

    void onAdDidLoad();

    void onContainerRelease();

    void onBrowserOpened();

    void onBrowserClosed();

    void onAdWillExpand();

    void onAdDidExpand();

    void onShowContainerRequested();

    void onHideContainerRequested();

    void onAdWillCollapse();

    void onAdDidCollapse(int playbackTime);

    void onContainerError(MelsadexError melsadexError);
}
