package app.core;

/**
 * Events of the ad's fullscreen mode.
 */
public interface FullscreenEventListener {

    void onFullscreenWillEnter();

    void onFullscreenDidEnter();

    void onFullscreenWillDismiss();

    /**
     * @param receivedUserInteraction true when the user dismissed the fullscreen.
     */
    void onFullscreenDidDismiss(boolean receivedUserInteraction);
}
