package app.core;

import tv.melsadex.utils.MelsadexError;

/**
 * What the integrating app hears about its ad, from loading to the end of the video.
 */
public interface AdLifecycleListener {

    void onAdWillLoad();

    void onAdDidLoad();

    void onAdLoadingFailed(MelsadexError error);

    void onSlotNotAvailable();

    void onBrowserOpened();

    void onBrowserClosed();

    void onAdWillExpand();

    void onAdDidExpand();

    void onAdWillCollapse();

    void onAdDidCollapse();

    void onAdDidClean();

    void onAdDidStart();

    void onAdWillStop();

    void onAdDidStop();

    void onAdDidPause();

    void onAdDidResume();

    void onAdDidMute();

    void onAdDidUnmute();

    void onAdDidSkip();

    void onFullscreenWillEnter();

    void onFullscreenDidEnter();

    void onFullscreenWillDismiss();

    void onFullscreenDidDismiss();
}
