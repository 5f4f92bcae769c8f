/*
 * Declares what an ad container supports: show, dismiss, active check, fullscreen and player
 * visibility state, and binding an AdContainerPresenter as owner.
 */
package app.core;

public interface AdContainerCallbacks {

    public void dismiss();

    public void show();

    public void attachOwner(AdContainerPresenter adContainer);

    public boolean isActive();

    void setFullscreen(boolean isFullscreen);

    void setPlayerVisibility(int playerVisibility);
}
