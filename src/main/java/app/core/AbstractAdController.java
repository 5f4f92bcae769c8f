package app.core;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import tv.melsadex.sdk.adContent.AdContent;
import tv.melsadex.sdk.publisher.MelsadexConfiguration;
import tv.melsadex.teadsevent.AdManager;
import tv.melsadex.utils.MelsadexError;

/**
 * Base controller shared by the ad formats. It runs the load cycle (connectivity check, then slot,
 * then ad request) and keeps the loading and loaded flags. It forwards container, video,
 * fullscreen and slot events to the optional AdLifecycleListener.
 */
public abstract class AbstractAdController implements TrackingUrlListener, AdContainerSettings, VideoEventListener, FullscreenEventListener {

    private AdLifecycleListener listener;

    public static final String LOG_TAG = AbstractAdController.class.getSimpleName();

    protected MelsadexConfiguration configuration;

    /**
     * True from onAdDidLoad until reset, clean, a collapse or a failure. While set, load() and
     * requestAd() do nothing.
     */
    protected boolean adLoaded;
    /**
     * Set by every load outcome, success or failure, and tells the next load() to reset the
     * container first.
     */
    protected boolean adLoadFinished;
    /**
     * Set by load() and cleared by every outcome, so a second load() during a pending one returns
     * early.
     */
    protected boolean loading;

    protected String placementId;
    protected Activity activity;
    /**
     * Null on unsupported versions. reset() and clean() check for it, while requestAd() is reached
     * only past the version check.
     */
    private AdServerClient slotManager;

    /**
     * Never assigned here, so a subclass must set it before load(), reset(), clean() or most
     * callbacks run, since those use it without a null check.
     */
    protected AbstractAdContainer registry;
    protected FunnelTracker adSlot;

    protected AdContent adContent;
    protected boolean containerVisible;



    //region Constructor

    /**
     * Abstract controller constructor
     *
     * @param activity        The activity context in which the ad will be shown.
     * @param placementId     The Melsadex placement identifier.
     * @param listener        The listener  {@link AdLifecycleListener}.
     * @param configuration   the SDK custom configuration {@link MelsadexConfiguration}.
     */
    protected AbstractAdController(Activity activity, String placementId, AdLifecycleListener listener, MelsadexConfiguration configuration) {
        this.activity = activity;
        this.placementId = placementId;
        this.configuration = configuration;
        this.listener = listener;

        Context context = activity.getApplicationContext();

        // The "melsadex_flavor_name" string resource must exist. Its value becomes sdkType in both
        // the log parameters and the ad server parameters.
        String sdkType = context.getString(ResourceUtils.getResourceId(context, "string", "melsadex_flavor_name"));

        RemoteLog.init(context, "https://cdn.melsadex.tv/media/sdk/1.0.2/sumologic.json").setParamsFiller(new RequestParamsFiller(this, context, sdkType));

        // On unsupported OS versions the constructor only logs and returns. slotManager then stays
        // null, and load(), reset(), clean() and requestAd() return early on the same check.
        if (!VersionChecker.isSupported()) {
            RemoteLog.init(activity.getApplicationContext(), "https://cdn.melsadex.tv/media/sdk/1.0.2/sumologic.json").logEvent("unsupported", "pid", placementId, "type", this.getClass().getSimpleName(), "instanceId", System.identityHashCode(this));
            SdkLog.warning(LOG_TAG, "This android version is not supported by Melsadex Android SDK (<16)");
            return;
        }

        this.slotManager = new AdServerClient(context, this, 7000);

        this.slotManager.setParamsProvider(new AdServerParamsProvider(this, sdkType));

        // The placement type sent is always native video, whatever the subclass.
        this.slotManager.setTagAndType(this.placementId, AdContent.PlacementAdType.PlacementAdTypeNativeVideo.toString());
    }

    /**
     * Create the Ad content.
     * This method will be implemented by sub type.
     *
     * @param activity      the activity context in which the ad will be shown.
     * @param configuration the SDK custom configuration.
     * @param adInstance    the ad returned by the ad server.
     */
    protected abstract AdContent createAdContent(Activity activity, MelsadexConfiguration configuration, AdInstance adInstance);

    //endregion

    //region Lifecycle for Activity

    public void resumeAd(){
        if (adContent != null && registry != null) {
            registry.resume();
        }
    }

    /**
     * Only adContent is checked, so the container must be set whenever ad content exists.
     */
    public void pauseAd(){
        if (adContent != null) {
            registry.pause();
        }
    }

    //endregion

    //region Ad Lifecycle


    /**
     * Called when a slot is available to request an ad.
     */
    private void requestAd() {

        if (adLoaded || !VersionChecker.isSupported()) {
            return;
        }

        SdkLog.info(LOG_TAG, "requestAd");

        if (this.activity != null) {
            RemoteLog.init(activity.getApplicationContext(), "https://cdn.melsadex.tv/media/sdk/1.0.2/sumologic.json").logEvent("requestAd", "pid", placementId, "type", this.getClass().getSimpleName(), "container", this.registry.getClass().getSimpleName(), "instanceId", System.identityHashCode(this));
        }

        AdLoadCallback callback = new AdLoadCallback(this);

        this.slotManager.requestAd(callback);
    }


    /**
     * Start to load the Melsadex ad asynchronously.
     * If the device has no network connection, {@link #onAdLoadingFailed} is called immediately.
     * {@link #reset()} or {@link #clean()} should be called once the ad needs to be released.
     * Otherwise it will keep an active link to it even if the ad is not displayed anymore.
     *
     * @see #reset()
     * @see #clean()
     */
    public void load() {

        // Checks run in this order: flags, OS version, activity, then connectivity.
        if (this.loading || this.adLoaded) {
            return;
        }

        if (!VersionChecker.isSupported()) {
            return;
        }

        // The activity is null after clean(), so load() does nothing from then on.
        if (this.activity == null) {
            return;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) this.activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network, or one that is not connected, ConnectionError is reported right
        // away, before the container or the tracker is touched.
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
            MelsadexError.ConnectionError.setAdditionalError(null);
            this.onAdLoadingFailed(MelsadexError.ConnectionError);
            return;
        }


        SdkLog.info(LOG_TAG, "Load...");

        // A previous attempt, whether it succeeded or failed, left the container in its end state,
        // so it is reset before reuse. adLoadFinished is never cleared by reset() or clean(), so
        // this also runs on the first load after either.
        if (this.adLoadFinished) {
            this.registry.reset();
            this.adLoadFinished = false;
        }

        // Each load gets a fresh tracker. Slot and ad tracking only happen while it is non-null,
        // and reset() and clean() drop it.
        this.adSlot = new FunnelTracker(this);
        // Set before the container starts loading, so a load() call made meanwhile returns early.
        this.loading = true;

        this.adSlot.trackPlacementCall(this.activity, this.placementId);

        this.registry.loadContainer();

        RemoteLog.init(activity.getApplicationContext(), "https://cdn.melsadex.tv/media/sdk/1.0.2/sumologic.json").logEvent("load", "pid", placementId, "type", this.getClass().getSimpleName(), "container", this.registry.getClass().getSimpleName(), "instanceId", System.identityHashCode(this));

    }

    /**
     * Reset the Melsadex ad and clean it. Should be called once the ad needs to be released.
     * Otherwise it will keep an active link to it even if the ad is not displayed anymore.
     *
     * @see #load()
     * @see #clean()
     */
    public void reset() {

        if (!VersionChecker.isSupported()) {
            return;
        }

        StringBuilder message = new StringBuilder();
        message.append("reset # hash ").append(hashCode());
        // A null id only means nothing is registered; it changes the log text and nothing else.
        if (this.registry.getRegistryId() == null) {
            message.append( " #not in registry");
        } else {
            message.append(" #").append(this.registry.getRegistryId());
        }

        SdkLog.debug(LOG_TAG, message.toString());

        if (this.slotManager != null) {
            this.slotManager.cancel();
        }
        if (this.adContent != null) {
            this.adContent.release();
        }

        this.registry.reset();

        this.adContent = null;
        this.adSlot = null;
        this.loading = false;
        this.adLoaded = false;
    }

    /**
     * Clean the Melsadex ad once the ad needs to be released.
     * Otherwise it will keep an active link to it even if the ad is not displayed anymore.
     *
     * @see #load()
     * @see #reset()
     */
    public void clean() {
        if (!VersionChecker.isSupported()) {
            return;
        }

        if (this.registry.getRegisteredContent() != null) {
            SdkLog.debug(LOG_TAG, "clean hash #" + this.hashCode());
        }

        this.adSlot = null;

        if (!VersionChecker.isSupported()) {
            return;
        }

        if (this.slotManager != null) {
            this.slotManager.cancel();
        }
        if (this.adContent != null) {
            this.adContent.release();
        }

        this.registry.clearContainer();

        this.adContent = null;
        this.loading = false;
        this.adLoaded = false;
        this.activity = null;

        this.onAdDidClean();
    }

    /**
     * Returns True when the ad has been loaded and can be displayed.
     *
     * @return True when the ad is loaded
     */
    public boolean isAdLoaded() {
        return adLoaded;
    }

    /**
     * Call when the ad will be added.
     * Lifecycle method: {@link AdLifecycleListener#onAdWillLoad()}
     */
    @Override
    public void onAdWillLoad() {
        SdkLog.info(LOG_TAG, "adWillLoad");

        if (this.listener != null) {
            this.listener.onAdWillLoad();
        }
    }

    /**
     * Call when the ad did add and ready to be shown to the user.
     * Lifecycle method: {@link AdLifecycleListener#onAdDidLoad()}
     */
    @Override
    public void onAdDidLoad() {
        SdkLog.info(LOG_TAG, "adDidLoad");

        // The flags are updated even when there is no ad content. In that case the container is
        // not touched and the listener is not told.
        this.loading = false;
        this.adLoadFinished = true;
        this.adLoaded = true;

        if (this.adContent == null) {
            return;
        }

        // Content is registered only once; a container that already holds content keeps it.
        if (this.registry.getRegisteredContent() == null) {
            this.registry.register(this.adContent);
        }
        SdkLog.debug(LOG_TAG, "didLoad registry #" + this.registry.getRegistryId() + " hash:" + this.hashCode());


        if (this.listener != null) {
            this.listener.onAdDidLoad();
        }
    }

    /**
     * Call when the internal webview is ready.
     */
    @Override
    public void onContainerRelease() {
        this.registry.setVisible(true);
    }

    /**
     * Call when the ad loading stop due to an error.
     * Lifecycle method: {@link AdLifecycleListener#onAdLoadingFailed(MelsadexError)}
     *
     * @param error The error associated.
     */
    public void onAdLoadingFailed(MelsadexError error) {
        SdkLog.info(LOG_TAG, "adLoadingFailed");

        this.loading = false;
        this.adLoaded = false;
        this.adLoadFinished = true;

        if (this.listener != null) {
            this.listener.onAdLoadingFailed(error);
        }

        if (this.activity != null) {
            RemoteLog.init(activity.getApplicationContext(), "https://cdn.melsadex.tv/media/sdk/1.0.2/sumologic.json").logEvent("adRequestResult", "pid", placementId, "type", this.getClass().getSimpleName(), "container", this.registry.getClass().getSimpleName(), "instanceId", System.identityHashCode(this), "success", false, "error", error.getName(), "desc", error);
        }
    }

    /**
     * Call when the ad is about to open the internal or external browser
     */
    @Override
    public void onBrowserOpened() {
        SdkLog.info(LOG_TAG, "melsadexVideoDidOpenBrowser");
        if (this.listener != null) {
            this.listener.onBrowserOpened();
        }

        if (this.activity != null) {
            RemoteLog.init(activity.getApplicationContext(), "https://cdn.melsadex.tv/media/sdk/1.0.2/sumologic.json").logEvent("browser", "pid", placementId, "type", this.getClass().getSimpleName(), "container", this.registry.getClass().getSimpleName(), "instanceId", System.identityHashCode(this), "state","open" );
        }
    }

    /**
     * Call when the ad is about to close the internal or external browser
     */
    @Override
    public void onBrowserClosed() {
        SdkLog.info(LOG_TAG, "melsadexVideoDidCloseBrowser");

        // The ad is restored only when content exists and its ˊˊ() returns false.
        if (this.adContent != null && !this.adContent.ˊˊ()) {
            this.registry.restoreAd();
        }

        if (this.listener != null) {
            this.listener.onBrowserClosed();
        }

        if (this.activity != null) {
            RemoteLog.init(activity.getApplicationContext(), "https://cdn.melsadex.tv/media/sdk/1.0.2/sumologic.json").logEvent("browser", "pid", placementId, "type", this.getClass().getSimpleName(), "container", this.registry.getClass().getSimpleName(), "instanceId", System.identityHashCode(this),"state","close" );
        }
    }

    /**
     * Call when the ad unique when the expand of a display area is requested.
     * Lifecycle method: {@link AdLifecycleListener#onAdWillExpand()}
     */
    @Override
    public void onAdWillExpand() {
        SdkLog.info(LOG_TAG, "adWillExpand");

        if (this.listener != null) {
            this.listener.onAdWillExpand();
        }
    }

    /**
     * Call when the ad unique when the expand of a display area in finished.
     * Lifecycle method: {@link AdLifecycleListener#onAdDidExpand()}
     */
    @Override
    public void onAdDidExpand() {
        SdkLog.info(LOG_TAG, "adDidExpand");

        if (this.listener != null) {
            this.listener.onAdDidExpand();
        }

        if (this.activity != null) {
            RemoteLog.init(activity.getApplicationContext(), "https://cdn.melsadex.tv/media/sdk/1.0.2/sumologic.json").logEvent("show", "pid", placementId, "type", this.getClass().getSimpleName(), "container", this.registry.getClass().getSimpleName(), "instanceId", System.identityHashCode(this));
        }

    }

    /**
     * Call when the ad is about to show the internal webview.
     */
    @Override
    public void onShowContainerRequested() {
        SdkLog.info(LOG_TAG, "melsadexVideoRequestShowContainer");
        if (this.registry != null) {
            this.registry.showContainer();
        }
    }

    /**
     * Call when the ad is about to hide the internal webview.
     */
    @Override
    public void onHideContainerRequested() {
        SdkLog.info(LOG_TAG, "melsadexVideoRequestHideContainer");
        if (this.registry != null) {
            this.registry.hideContainer();
        }
    }


    /**
     * Call when the ad unique when the collapse of a display area is requested.
     * Lifecycle method: {@link AdLifecycleListener#onAdWillCollapse()}
     */
    @Override
    public void onAdWillCollapse() {
        SdkLog.info(LOG_TAG, "adWillCollapse");

        if (this.listener != null) {
            this.listener.onAdWillCollapse();
        }
    }

    /**
     * Call when the ad unique when the collapse of a display area in finished.
     * Lifecycle method: {@link AdLifecycleListener#onAdDidCollapse()}
     *
     * @param playbackTime The playback time of the ad when this event occurs.
     */
    @Override
    public void onAdDidCollapse(int playbackTime) {
        SdkLog.info(LOG_TAG, "adDidCollapse");

        // Collapse resets the container and clears adLoaded but keeps adContent and
        // adLoadFinished. A later load() can therefore proceed, and the content is only released
        // by reset() or clean().
        this.registry.reset();
        this.adLoaded = false;

        if (this.listener != null) {
            this.listener.onAdDidCollapse();
        }

        if (this.activity != null) {
            RemoteLog.init(activity.getApplicationContext(), "https://cdn.melsadex.tv/media/sdk/1.0.2/sumologic.json").logEvent("hide", "pid", placementId, "type", this.getClass().getSimpleName(), "container", this.registry.getClass().getSimpleName(), "instanceId", System.identityHashCode(this), "playbackTime", playbackTime);
        }
    }

    /**
     * Call when the ad has been cleaned
     */
    public void onAdDidClean() {

        SdkLog.info(LOG_TAG, "melsadexAdDidClean");

        if (this.listener != null) {
            this.listener.onAdDidClean();
        }
    }


    /**
     * Call when the video of the Melsadex ad fails to load or to play entirely.
     *
     * @param e The exception associated.
     */
    @Override
    public void onVideoPlaybackFailed(Exception e) {

        SdkLog.info(LOG_TAG, "videoDidFailPlayingVideo");

        // A playback failure hides the container and sets the same flags as a load failure. The
        // listener hears it as an InternalError loading failure, and a null exception is logged
        // with an empty message.
        this.registry.hideContainer();

        this.loading = false;
        this.adLoaded = false;
        this.adLoadFinished = true;

        if (this.listener != null) {
            MelsadexError.InternalError.setAdditionalError(null);
            this.listener.onAdLoadingFailed(MelsadexError.InternalError);
        }

        if (this.activity != null) {
            RemoteLog.init(activity.getApplicationContext(), "https://cdn.melsadex.tv/media/sdk/1.0.2/sumologic.json").logEvent("error", "pid", placementId, "type", this.getClass().getSimpleName(), "container", this.registry.getClass().getSimpleName(), "instanceId", System.identityHashCode(this), "method", "DidFailReadMedia", "message", e != null ? e.getMessage() : "");
        }
    }

    /**
     * Call when the ad is ready to play.
     */
    @Override
    public void onReadyToPlay() {
        // Visibility changes here only for a loaded ad with content and a container.
        // onContainerRelease sets it back to true.
        if (this.adLoaded && this.registry != null && this.adContent != null) {
            this.registry.setVisible(false);
        }
    }

    /**
     * Call when the ad have started playing
     * Lifecycle method: {@link AdLifecycleListener#onAdDidStart()};
     */
    @Override
    public void onAdDidStart() {
        SdkLog.info(LOG_TAG, "melsadexAdDidStart");

        if (this.listener != null) {
            this.listener.onAdDidStart();
        }
    }

    /**
     * Call when the ad is will stopping
     * Lifecycle method: {@link AdLifecycleListener#onAdWillStop()};
     */
    @Override
    public void onAdWillStop() {
        SdkLog.info(LOG_TAG, "melsadexAdWillStop");

        if (this.listener != null) {
            this.listener.onAdWillStop();
        }
    }

    /**
     * Call when the ad have stopped playing
     * Lifecycle method: {@link AdLifecycleListener#onAdDidStop()};
     */
    @Override
    public void onAdDidStop() {
        SdkLog.info(LOG_TAG, "melsadexAdDidStop");

        if (this.listener != null) {
            this.listener.onAdDidStop();
        }
    }

    /**
     * Call when the ad have been paused.
     * lifecycle method called : {@link AdLifecycleListener#onAdDidPause()};
     */
    @Override
    public void onAdDidPause() {
        SdkLog.info(LOG_TAG, "melsadexAdDidPause");

        if (this.listener != null) {
            this.listener.onAdDidPause();
        }
    }

    /**
     * Call when the ad have been resumed from a stopped state.
     * Lifecycle method: {@link AdLifecycleListener#onAdDidResume()};
     */
    @Override
    public void onAdDidResume() {
        SdkLog.info(LOG_TAG, "melsadexAdDidResume");

        if (this.listener != null) {
            this.listener.onAdDidResume();
        }
    }

    /**
     * Call when the ad sound has been muted.
     * Lifecycle method: {@link AdLifecycleListener#onAdDidMute()};
     */
    @Override
    public void onAdDidMute() {
        SdkLog.info(LOG_TAG, "melsadexAdDidMute");

        if (this.listener != null) {
            this.listener.onAdDidMute();
        }
    }

    /**
     * Call when the ad sound has been unmuted.
     * Lifecycle method: {@link AdLifecycleListener#onAdDidUnmute()};
     */
    @Override
    public void onAdDidUnmute() {
        SdkLog.info(LOG_TAG, "melsadexAdDidUnmute");

        if (this.listener != null) {
            this.listener.onAdDidUnmute();
        }
    }

    /**
     * Call when the ad will enter fullscreen mode
     * Lifecycle method: {@link AdLifecycleListener#onFullscreenWillEnter()};
     */
    @Override
    public void onFullscreenWillEnter() {
        SdkLog.info(LOG_TAG, "videoWillEnterFullscreen");

        // The container switches to fullscreen before the listener is told.
        this.registry.openFullscreen();

        if (this.listener != null) {
            this.listener.onFullscreenWillEnter();
        }
    }

    /**
     * Call when the ad have entered fullscreen mode
     * Lifecycle method: {@link AdLifecycleListener#onFullscreenDidEnter()}
     */
    @Override
    public void onFullscreenDidEnter() {
        SdkLog.info(LOG_TAG, "videoDidEnterFullscreen");

        if (this.listener != null) {
            this.listener.onFullscreenDidEnter();
        }

        if (this.activity != null) {
            RemoteLog.init(activity.getApplicationContext(), "https://cdn.melsadex.tv/media/sdk/1.0.2/sumologic.json").logEvent("fullscreen", "pid", placementId, "type", this.getClass().getSimpleName(), "container", this.registry.getClass().getSimpleName(), "instanceId", System.identityHashCode(this), "state", "open");
        }
    }

    /**
     * Call when the ad will exit fullscreen mode
     * Lifecycle method: {@link AdLifecycleListener#onFullscreenWillDismiss()}
     */
    @Override
    public void onFullscreenWillDismiss() {
        SdkLog.info(LOG_TAG, "melsadexAdWillDismissFullscreen");

        if (this.listener != null) {
            this.listener.onFullscreenWillDismiss();
        }
    }

    /**
     * Call when the ad has exited fullscreen mode
     * Lifecycle method: {@link AdLifecycleListener#onFullscreenDidDismiss()}
     *
     * @param receivedUserInteraction True if the fullscreen button received a touch interaction from user.
     */
    @Override
    public void onFullscreenDidDismiss(boolean receivedUserInteraction) {
        SdkLog.info(LOG_TAG, "melsadexAdDidDismissFullscreen");

        // Restored only when the dismiss came without a touch on the fullscreen button; a dismiss
        // driven by the user leaves the container as is.
        if (!receivedUserInteraction) {
            this.registry.restoreAd();
        }

        if (this.listener != null) {

            this.listener.onFullscreenDidDismiss();
        }

        if (this.activity != null) {
            RemoteLog.init(activity.getApplicationContext(), "https://cdn.melsadex.tv/media/sdk/1.0.2/sumologic.json").logEvent("fullscreen", "pid", placementId, "type", this.getClass().getSimpleName(), "container", this.registry.getClass().getSimpleName(), "instanceId", System.identityHashCode(this), "state", "close");
        }
    }

    /**
     * Call when the ad has been skipped by user interaction through the skip button.
     * Lifecycle method: {@link AdLifecycleListener#onAdDidSkip()}
     */
    @Override
    public void onAdDidSkip() {
        SdkLog.info(LOG_TAG, "melsadexVideoDidSkip");

        if (this.listener != null) {
            this.listener.onAdDidSkip();
        }
    }


    /**
     * Call an internal error occur during the ad life.
     *
     * @param melsadexError The error associated to the occurred problem.
     */
    @Override
    public void onContainerError(MelsadexError melsadexError) {
        SdkLog.warning(LOG_TAG, "onContainerError: " + melsadexError);

        if (this.activity != null) {
            RemoteLog.init(activity.getApplicationContext(), "https://cdn.melsadex.tv/media/sdk/1.0.2/sumologic.json").logEvent("error", "pid", placementId, "type", this.getClass().getSimpleName(), "container", this.registry.getClass().getSimpleName(), "error", melsadexError);
        }
    }
    //endregion

    //region Slot listener

    /**
     * Call when the state of the Slot Availability has changed.
     * @param availabilityState the current state of the availability: 1 available, 0 will request, -1 not available.
     */
    @Override
    public void onSlotAvailabilityChanged(int availabilityState) {
        // Any value other than 1 or 0 is logged as not available and sent as "found" false. Only
        // -1 also fails the load, so other values trigger neither a request nor a failure.
        String message = availabilityState == 1 ? "onSlotAvailability SLOT_AVAILABLE" : (availabilityState == 0 ? "onSlotAvailability SLOT_WILL_REQUEST" : "onSlotAvailability SLOT_NOT_AVAILABLE");
        SdkLog.debug(AbstractAdController.LOG_TAG, message);

        if (availabilityState == 0) {
            if(activity != null) {
                RemoteLog.init(activity.getApplicationContext(), "https://cdn.melsadex.tv/media/sdk/1.0.2/sumologic.json").logEvent("requestSlot", "pid", this.placementId, "type",this.getClass().getSimpleName(), "container",this.registry.getClass().getSimpleName(),"instanceId", System.identityHashCode(this));
            }
        } else {
            if(activity != null) {
                RemoteLog.init(activity.getApplicationContext(), "https://cdn.melsadex.tv/media/sdk/1.0.2/sumologic.json").logEvent("found", "pid", this.placementId, "type",this.getClass().getSimpleName(), "container",this.registry.getClass().getSimpleName(), "instanceId", System.identityHashCode(this), "found", availabilityState == 1);
            }
            // The ad is requested first, then the slot is tracked. For InReadTopAdContainer the
            // reach step is tracked right here too, but only when a tracker and an activity exist.
            if (availabilityState == 1) {
                this.requestAd();

                if (this.adSlot != null && this.activity != null) {
                    this.adSlot.trackSlot(this.activity.getApplicationContext(), placementId, true);
                    if(registry != null && registry instanceof InReadTopAdContainer){
                        onSlotReached();
                    }
                }
            } else if (availabilityState == -1) {
                // A missing slot is reported as a NoSlotAvailable load failure first and
                // onSlotNotAvailable second, so the listener receives both callbacks in that
                // order.
                this.onAdLoadingFailed(MelsadexError.NoSlotAvailable);

                if (this.listener != null) {
                    this.listener.onSlotNotAvailable();
                }

                if (this.adSlot != null && this.activity != null) {
                    this.adSlot.trackSlot(this.activity.getApplicationContext(), this.placementId, false);
                }
            }
        }
    }

    /**
     * Call when the slot has been reached by user to track the reach impression funnel.
     */
    @Override
    public void onSlotReached() {
        if (this.adSlot != null && this.activity != null) {
            this.adSlot.trackAdCall(this.activity.getApplicationContext(), placementId);
        }

        if(activity != null) {
            RemoteLog.init(activity.getApplicationContext(), "https://cdn.melsadex.tv/media/sdk/1.0.2/sumologic.json").logEvent("slotReached", "pid", this.placementId, "type",this.getClass().getSimpleName(), "container",this.registry.getClass().getSimpleName(),"instanceId", System.identityHashCode(this));
        }
    }


    /**
     * Call when an unique url has to be called.
     *
     * @param unTrackedUrl The url to call.
     */
    @Override
    public void onUrl(String unTrackedUrl) {
        if (this.activity != null) {
            // Each tracking url is sent through AdManager, and only while the activity is held,
            // that is, before clean().
            AdManager.getInstance().sendEvent(this.activity.getApplicationContext(), new Event(unTrackedUrl));
        }
    }

    //endregion
}
