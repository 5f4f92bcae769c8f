package app.core;

import android.content.Context;
import android.util.SparseArray;
import android.view.Display;

import tv.melsadex.sdk.adContent.AdContent;
import tv.melsadex.sdk.publisher.MelsadexConfiguration;
import tv.melsadex.utils.MelsadexError;

/**
 * Shows an ad's content in the publisher's view for its controller: finds the slot, opens and
 * closes the view, keeps track of the ad's visibility and registers the content under an id the
 * SDK's activities use to find it.
 */
public abstract class AbstractAdContainer implements AdContent.ContentListener {

    private static final SparseArray<AdContent> registeredContents = new SparseArray<AdContent>();
    private static int nextContentId = 1;

    /**
     * What the container takes from the SDK configuration.
     */
    public static class Settings {
        /**
         * Maximum height of the opened view in pixels, 0 for none.
         */
        public int maxHeight;
        /**
         * Watch the screen going off and on.
         */
        public boolean observeApplicationVisibility = true;
        /**
         * Keep the ad when the view is detached.
         */
        public boolean persistent;

        Settings(MelsadexConfiguration configuration) {
            if (configuration != null && configuration.position != null && configuration.position > 0) {
                maxHeight = configuration.position;
            }
        }
    }

    protected Context context;
    protected Settings settings;
    protected AdContainerSettings listener;
    protected AdContainerEvents events;
    protected Display display;
    protected Integer adContentId;
    protected boolean adReady;
    protected boolean surfaceAvailable = true;
    protected int width;
    private AdContent adContent;
    private boolean visible;
    private boolean hidden;

    public AbstractAdContainer(Context context, AdContainerSettings listener, MelsadexConfiguration configuration) {
        this.context = context;
        this.listener = listener;
        this.settings = new Settings(configuration);
        this.events = new AdContainerEvents(listener);
    }

    /**
     * The content registered under the given id, null when there is none.
     */
    public static AdContent getRegisteredContent(int id) {
        synchronized (registeredContents) {
            return registeredContents.get(id);
        }
    }

    //region Content

    public AdContent getAdContent() {
        return adContent;
    }

    public void setAdContent(AdContent adContent) {
        this.adContent = adContent;
        if (adContent == null) {
            return;
        }
        synchronized (registeredContents) {
            if (adContentId == null) {
                adContentId = nextContentId++;
            }
            registeredContents.put(adContentId, adContent);
        }
        adContent.setContentId(adContentId);
        adContent.setContentListener(this);
    }

    /**
     * Drops the content and its registration.
     */
    protected void onContentReset() {
        synchronized (registeredContents) {
            if (adContentId != null) {
                registeredContents.remove(adContentId);
            }
        }
        adContentId = null;
        adContent = null;
        visible = false;
    }

    /**
     * Tells the content whether it is seen: it plays only while it is.
     */
    protected void updateVisibility(boolean visible, boolean force) {
        if (visible == this.visible && !force) {
            return;
        }
        this.visible = visible;
        if (adContent != null) {
            adContent.setPlayable(visible && surfaceAvailable);
        }
    }

    protected void persistState() {
        if (adContent != null) {
            adContent.onHidden();
        }
    }

    /**
     * Releases what the container holds; subclasses add their own.
     */
    public void cleanAdContainer() {
    }

    //endregion

    //region Container

    public abstract void onAdStarted();

    public abstract void onCloseClicked();

    public abstract void showAdContainer();

    public abstract void setAdContentView();

    public abstract void resetAdContainer();

    public abstract void setSurfaceAvailable(boolean available);

    public abstract void openFullscreen();

    public abstract void onAdContainerShown();

    public abstract void onAdContainerHidden();

    public void onVisibilityCheckRequested() {
    }

    public void onAdContainerDestroyed() {
    }

    public void onError(MelsadexError error) {
        events.reportError(error);
    }

    //endregion

    //region Used by the controller

    public Integer getRegistryId() {
        return adContentId;
    }

    public AdContent getRegisteredContent() {
        return adContent;
    }

    public void register(AdContent content) {
        setAdContent(content);
    }

    /**
     * Starts looking for the ad's slot.
     */
    public void loadContainer() {
        onAdStarted();
    }

    public void reset() {
        resetAdContainer();
    }

    public void clearContainer() {
        cleanAdContainer();
        if (adContent != null) {
            adContent.onClean();
            onContentReset();
        }
    }

    public void resume() {
        if (adContent != null) {
            updateVisibility(visible, true);
        }
    }

    public void pause() {
        if (adContent != null) {
            adContent.pause();
        }
    }

    public void setVisible(boolean visible) {
        if (hidden == !visible) {
            return;
        }
        hidden = !visible;
        if (visible) {
            onAdContainerShown();
        } else {
            onAdContainerHidden();
        }
    }

    /**
     * Shows the ad again in the publisher's view, after a browser or the fullscreen.
     */
    public void restoreAd() {
        if (adContent != null) {
            setAdContentView();
        }
    }

    public void showContainer() {
        showAdContainer();
    }

    public void hideContainer() {
        onCloseClicked();
    }

    public void onAdFailed() {
        resetAdContainer();
    }

    //endregion

    //region Content events

    @Override
    public void onContentClosing() {
        listener.onAdWillCollapse();
    }

    @Override
    public void onContentClosed() {
        onCloseClicked();
    }

    @Override
    public void onContentStarted() {
        if (listener instanceof VideoEventListener) {
            ((VideoEventListener) listener).onAdDidStart();
        }
    }

    @Override
    public void onContentReady() {
        listener.onAdDidLoad();
        listener.onShowContainerRequested();
    }

    @Override
    public void onContentFailed(Exception e) {
        if (listener instanceof VideoEventListener) {
            ((VideoEventListener) listener).onVideoPlaybackFailed(e);
        }
    }

    @Override
    public void onContentCollapsed(int playbackTime) {
        listener.onAdDidCollapse(playbackTime);
    }

    //endregion
}
