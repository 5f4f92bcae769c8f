/*
 * Shows one ad at a time inside a RelativeLayout, keeps a small queue of ready ad views, and
 * rotates them on a timer. AdRequestTask asks AdLoader for a new ad when the queue has room.
 * Loaded ads come back as dispatcher messages, which are re-posted onto this view's handler and
 * passed to showView. showView either queues the ad or displays it and starts a RefreshTimerTask.
 * When that timer fires, refreshAd shows the first queued view, or the default ad if none is
 * queued, and requests the next ad. cachedViews, refreshTimer, initialLoad and refreshEnabled are
 * shared by all these paths and decide whether an ad is queued, shown or skipped.
 */
package com.galvidex.adlib.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jirbo.adcolony.AdColonyNativeAdView;
import com.galvidex.adlib.activities.ActivityWrapper;
import com.galvidex.adlib.video.VideoView;

import java.util.ArrayList;
import java.util.TimerTask;

import app.core.AdCaptureRunnable;
import app.core.AdEntry;
import app.core.AdEventDispatcher;
import app.core.AdEventType;
import app.core.AdFormat;
import app.core.AdHolder;
import app.core.AdLoader;
import app.core.AdLogHelper;
import app.core.AdlibManager;
import app.core.AdMessageNames;
import app.core.AdNetwork;
import app.core.AdNetworkHelper;
import app.core.AdPreferences;
import app.core.AdRequest;
import app.core.AdRequestState;
import app.core.AdResponseItem;
import app.core.AdShownRunnable;
import app.core.AdStorage;
import app.core.AdType;
import app.core.AdUtils;
import app.core.AdViewTag;
import app.core.AdlibLogger;
import app.core.BaseTask;
import app.core.CacheStatus;
import app.core.ImpressionReportRequest;
import app.core.ImpressionReportManager;
import app.core.MessageListener;
import app.core.MraidCommands;
import app.core.RequestDispatcher;
import app.core.ResourceIds;
import app.core.TeadsAdapter;
import app.core.TimerHolder;
import app.core.RequestSettings;
import app.core.VastCache;
import app.core.VideoPlaybackTimer;
import app.core.WorkItem;

/**
 * Subclasses supply the request count, the close and mute buttons, the queue capacity, the format,
 * and a width that is also used as a message id. Handler.Callback lets the handler field route
 * messages back into handleMessage(Message).
 */
public abstract class AdView extends RelativeLayout implements Handler.Callback, MessageListener {

    //Identifies the timer that causes ads to refresh
    protected static long timerIdCounter = 0;

    //Holds the current Activity's wrapper
    protected static ActivityWrapper activityWrapper;

    //Indicates if ad is already expanded
    protected boolean isExpanded;

    //Indicates if ad is already resized
    protected boolean isResized;

    //Indicates the current width and height of the ad
    protected int adWidth, adHeight;

    /**
     * While true, showView displays the incoming ad at once, never queues it, and starts no
     * refresh timer. setAdVisibility also runs its listener and timing branch even when visibility
     * does not change. showView sets this to false at the end of the first display.
     */
    protected boolean initialLoad = true;

    /**
     * This class only reads this field, in resumeVideo, to reset the icon; it is not assigned in
     * the code shown.
     */
    protected ImageButton muteButton;

    //If set to true impressions of this view will be recorded for the limit mechanism
    protected boolean recordImpressionsEnabled = true;

    //Indicates if the ad is currently in refreshing mode. If set to false the ads will not be refreshed
    protected boolean refreshEnabled = true;

    /**
     * Handler(Callback) binds to the looper of the thread that builds the view. All dispatcher
     * messages, timer messages and ad request runnables are processed on that thread.
     */
    protected Handler handler = new Handler(this);

    /**
     * A non-null value means a refresh is pending. validateRefreshMessage, showView and
     * isVideoPlayable all read it as that flag, so it must be set back to null whenever the task
     * is cancelled.
     */
    protected RefreshTimerTask refreshTimer;

    //Keeps views cached so they can be displayed without delay at refresh time
    protected ArrayList<View> cachedViews = new ArrayList<View>();

    /**
     * Read only when handling the retry messages 2107 and 2113; a view marked idle does not retry
     * there.
     */
    protected boolean idle = false;

    /**
     * A single shared instance, so that handler.removeCallbacks can drop any earlier pending post
     * before a new one is scheduled.
     */
    protected Runnable adRequestRunnable = new AdRequestTask();

    /**
     * Static access to the private resumeVideo for code outside this class.
     */
    public static void resumeAd(AdView view, AdHolder current){
        view.resumeVideo(current);
    }

    protected abstract int getRequestCount();

    protected abstract ImageButton createCloseButton(AdRequest adData);

    protected abstract ImageButton createMuteButton(View videoView);

    /**
     * Decides the queue capacity (2 when true, 1 when false) and whether AdRequestTask gives the
     * loader a CacheSlotProvider.
     */
    protected abstract boolean supportsMultipleCache();

    /**
     * Called from the constructor, so an override runs before the subclass's own fields are
     * initialised and must not depend on them.
     */
    protected abstract int getDefaultWidth();

    protected abstract AdFormat getAdSizeType();

    /**
     * Registers for the message id given by getDefaultWidth() and for 2045, which opens URLs. The
     * 2107 and 2113 retry ids are added and removed later by setAdVisibility.
     */
    public AdView(Context context) {
        super(context);
        // Fills the parent's width and wraps the ad's height.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        RequestDispatcher.getInstance().addListenerWithPriority(getDefaultWidth(), this, 0);
        RequestDispatcher.getInstance().addListenerWithPriority(2045, this, 0);
    }

    /**
     * Counterpart to the dispatcher registrations made in the constructor and in setAdVisibility.
     */
    public void unregister(){
        RequestDispatcher.getInstance().unregisterListener(this);
    }

    /**
     * Same as attachToParent with visible set to true.
     */
    public void attachTo(ViewGroup parent){
        attachToParent(parent, true);
    }

    /**
     * Attaches this view to the specified parent
     * @param parent parent ViewGroup
     * @param visible is this view supposed to be visible of invisible
     */
    public void attachToParent(ViewGroup parent, boolean visible){
        // The current child is read before removeAllViews so the ad survives moving to a new
        // parent. The old parent may be any ViewGroup.
        View adView = getChildAt(0);
        // Only runs when moving to a different parent; attaching again to the same parent skips
        // the removal. Children are cleared before this view leaves its old parent, then the old
        // ad is put back.
        if(getParent() != null && parent != getParent()) {
            super.removeAllViews();
            ((ViewGroup)getParent()).removeView(this);
            // Restores the ad read above. If there was none, a default ad is shown instead, but
            // only when the manager has one for this type.
            if(adView != null){
                addView(adView);
            }
            else if(AdlibManager.getInstance().getAdForType(getAdType()) != null){
                setDefaultAd();
            }
        }

        // The view is added only to an empty parent. A parent that already has children, or a null
        // parent, leaves this view unattached, and its visibility is not set here.
        if(parent != null && parent.getChildCount() == 0){
            setAdVisibility(visible);
            parent.addView(this);
        }
    }

    /**
     * Returns the current view displayed on ad view. Does not null check for current ad.
     * Note: do not use this for destroying the current adView. (since value may be changed)!
     * @return View associated with currently visible banner. May be null.
     */
    public View getAdView(){
        // A banner's ad is the direct child. Other types wrap the ad in a RelativeLayout holder
        // (built by showView), so the ad is that holder's first child.
        if(getAdType() == AdType.BANNER){
            return getChildAt(0);
        }
        else{
            return getChildAt(0) != null? ((RelativeLayout) getChildAt(0)).getChildAt(0) : null;
        }
    }

    /**
     * Returns null when there is no child or when the view's tag is not an AdHolder.
     */
    public AdHolder getCurrentAd(){
        return getAdFromView(getAdView());
    }

    public AdRequest getCurrentAdData(){
        AdHolder ad = getCurrentAd();

        return ad != null ? ad.getRequest() : null;
    }

    /**
     * Sets this adview to be visible/invisible
     * @param visible a boolean indicating visibility (true) or invisibility (false) of this adview
     */
    public void setAdVisibility(boolean visible){
        // The branch below runs only on a real change, or on the first load, so impression timing
        // and listener registration are not repeated. The retry ids 2107 and 2113 stay registered
        // only while the ad is visible.
        int actualVisibility = getVisibility();
        int newVisibility = visible ? View.VISIBLE : View.GONE;
        boolean visibilityChanged = actualVisibility != newVisibility;

        if(visibilityChanged || initialLoad) {
            AdlibLogger.getInstance().debug(getAdType(), "[AdView] Setting ad visibility: show = [" + visible + "]");
            if (visible) {
                ImpressionReportManager.startTiming(getAdType());
                RequestDispatcher.getInstance().addListenerWithPriority(2107, this, 0);
                RequestDispatcher.getInstance().addListenerWithPriority(2113, this, 0);
            } else {
                ImpressionReportManager.stopTiming(getAdType());
                RequestDispatcher.getInstance().removeListener(2107, this);
                RequestDispatcher.getInstance().removeListener(2113, this);
            }

            AdHolder current = getCurrentAd();
            if(current != null) {
                current.setVisible(visible);
                if(current.getRequest().isVideo()) {
                    if(visible) {
                        resumeVideo(current);
                    } else {
                        pauseVideo(current);
                    }
                }
            }
        }

        // Applied on every call, even when the branch above was skipped.
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void resumeCurrentAd(){
        resumeVideo(getCurrentAd());
    }

    public void pauseCurrentAd(){
        pauseVideo(getCurrentAd());
    }

    /**
     * setEnded(true) together with the mute icon resets the toggle that MuteClickListener flips,
     * matching the setMuted(true) calls made on the players below.
     */
    private void resumeVideo(AdHolder ad){
        if(ad != null && ad.getRequest().isVideo()){
            View view = ad.getView();
            VideoPlaybackTimer timer = ad.getRequest().getVideoTimer();
            timer.setEnded(true);

            if(muteButton != null){
                muteButton.setImageDrawable(getResources().getDrawable(ResourceIds.DrawableIds.mute));
            }

            // If the video can still play, a refresh is rescheduled for the timer's remaining
            // milliseconds when it was paused, and the player resumes muted. Otherwise the video
            // is closed and skipped.
            if(isVideoPlayable()){
                AdlibLogger.getInstance().debug(getAdType(), "[AdView] Resuming video: adNetwork = [" + ad.getRequest().getNetwork() + "]");
                if(timer.isPaused() && ad.getRequest().getVideoDuration() > 0){
                    scheduleRefreshTimer(timer.getRemainingMillis());
                }

                timer.resume();
                setRefreshEnabled(true);
                if(view instanceof AdColonyNativeAdView){
                    ((AdColonyNativeAdView) view).ᐝ();
                    ((AdColonyNativeAdView) view).setMuted(true);
                }
                else if(view instanceof VideoView){
                    ((VideoView)view).resume();
                    ((VideoView)view).setMuted(true);
                }
                else if(ad.getRequest().getNetwork() == AdNetwork.Melsadex){
                    ((TeadsAdapter.Player)ad.getRequest().getAdapter()).resume();
                }
            }
            else{
                // refreshEnabled is set to true before SKIP_AD because showView queues, instead of
                // displaying, a non-default ad when refresh is disabled. It also drops a banner
                // default ad in that case. SKIP_AD always passes validation and cancels the timer,
                // so the next queued or default ad appears at once.
                if(view instanceof VideoView){
                    ((VideoView)view).close();
                }
                setRefreshEnabled(true);
                refreshAd(RefreshMessage.SKIP_AD);
            }
        }
    }

    /**
     * The playback timer is paused before the player, so played time stops counting. Any pending
     * refresh timer is left running.
     */
    private void pauseVideo(AdHolder ad){
        if(ad != null && ad.getRequest().isVideo()){
            AdlibLogger.getInstance().debug(getAdType(), "[AdView] Pausing video: adNetwork = [" + ad.getRequest().getNetwork() + "]");
            View view = ad.getView();
            ad.getRequest().getVideoTimer().pause();
            if(view instanceof AdColonyNativeAdView){
                ((AdColonyNativeAdView) view).ʽ();
            }
            else if(view instanceof VideoView){
                ((VideoView)view).pause();
            }
            else if(ad.getRequest().getNetwork() == AdNetwork.Melsadex){
                ((TeadsAdapter.Player)ad.getRequest().getAdapter()).pause();
            }
        }
    }

    /**
     * A video is playable only while tracking is enabled; collapseVideoAd turns tracking off. A
     * banner with duration 0 counts as playable only while a refresh is pending. Otherwise it is
     * played-versus-duration: 12000 of 30000 ms gives true, 31000 gives false.
     */
    public boolean isVideoPlayable(){
        AdRequest adData = getCurrentAdData();

        boolean playable = false;
        if(adData != null && adData.isVideo() && adData.getVideoTimer().isTrackingEnabled()) {
            if (getAdType() == AdType.BANNER && adData.getVideoDuration() == 0) {
                playable = refreshTimer != null;
            }
            else {
                playable = adData.getVideoTimer().getPlayedMillis() <= adData.getVideoDuration();
            }
        }

        return playable;
    }

    /**
     * Validates if we can refresh this ad
     * @param msg the refresh message
     * @return true if we can refresh or false otherwise
     */
    private boolean validateRefreshMessage(RefreshMessage msg){
        boolean result;
        switch(msg){
            // Passes when refresh is enabled. RECT also needs no load in progress for its format.
            case AD_REFRESH:
                cancelRefreshTimer();
                if(getAdType() == AdType.RECT) {
                    result = refreshEnabled && !AdLoader.isLoading(getAdSizeType());
                }
                else{
                    result = refreshEnabled;
                }
                break;
            case SWITCH_SCREEN:
                // Never passes on the first load, while a refresh is pending, or while a video is
                // playable.
                if (!initialLoad && refreshTimer == null) {
                    result = refreshTimer == null && !isVideoPlayable();
                } else {
                    result = false;
                }
                break;
            // Always rejected, so a failed fetch leaves the current ad in place.
            case AD_FETCH_FAILED:
                result = false;
                break;
            case IDLE:
                result = true;
                break;
            case SKIP_AD:
                cancelRefreshTimer();
                result = true;
                break;
            case LANDSCAPE:
            case SEND_MESSAGE:
                result =
                        refreshTimer == null &&
                        !isVideoPlayable() &&
                        (msg != RefreshMessage.AD_FETCH_FAILED || refreshEnabled);
                break;
            case HIDE_SOFT_KEYBOARD:
            case BACK_PRESSED_KAU:
            case CLICKED_HIDE_KAU_ZONE:
            case CLOSE_EXP_AD:
            // These user and layout events swap the ad only when no refresh is pending and no
            // video is still playing.
            case INIT:
            case ON_BUTTON_CLOSE:
                result = refreshTimer == null && !isVideoPlayable();
                break;
            default:
                result = false;
                break;
        }

        AdlibLogger.getInstance().debug(getAdType(), "[AdView] validateRefreshMessage(" + msg + ") returned: " + result);

        return result;
    }

    /**
     * Reasons a refresh can be requested; validateRefreshMessage decides which of them are
     * allowed.
     */
    public enum RefreshMessage{
        AD_REFRESH,
        SWITCH_SCREEN,
        CLOSE_EXP_AD,
        IDLE,
        SEND_MESSAGE,
        HIDE_SOFT_KEYBOARD,
        SKIP_AD,
        BACK_PRESSED_KAU,
        CLICKED_HIDE_KAU_ZONE,
        LANDSCAPE,
        INIT,
        ON_BUTTON_CLOSE,
        AD_FETCH_FAILED
    }

    /**
     * Synchronized on this view together with showView and scheduleAdRequest, so the queue is not
     * changed in the middle of a refresh.
     */
    public synchronized void refreshAd(RefreshMessage msg){

        AdlibLogger.getInstance().debug(getAdType(), "[AdView] refreshAd() called with: message = [" + msg + "]");

        if(validateRefreshMessage(msg)) {
            //Take the first cached ad and show it (if there is any)
            View adToShow = !cachedViews.isEmpty() ? cachedViews.get(0) : null;

            AdLogHelper.logConditionalStateForAd(getAdType(), AdLogHelper.AdFlowStep.haveSomethingInCache, cachedViews.isEmpty() == false);
            if(cachedViews.isEmpty() == false) {
                AdLogHelper.logConditionalStateForAd(getAdType(), AdLogHelper.AdFlowStep.cacheFull, cachedViews.size() == getMaxCacheSize());
                AdLogHelper.logConditionalStateForAd(getAdType(), AdLogHelper.AdFlowStep.isRefresh, refreshEnabled == true);
            }

            if (adToShow != null) {
                AdHolder current = getAdFromView(adToShow);

                AdlibLogger.getInstance().debug(getAdType(), "[AdView] Cached ad view found: adNetwork = [" + current.getRequest().getNetwork() + "]");

                // An expired view is discarded from storage, destroyed and removed, then the
                // method calls itself. Each call removes one view, so the recursion ends within
                // the queue capacity, and requestAdNow runs once in the innermost call.
                if (current.isExpired()) {
                    AdlibLogger.getInstance().debug(getAdType(), "[AdView] Cached ad view expired: destroying ad and requesting another one");

                    // Remove expired ads from ad storage
                    AdStorage.discard(this.getContext(), current.getRequest());

                    destroyAdView(adToShow);
                    cachedViews.remove(adToShow);
                    refreshAd(msg);
                    return;
                }
                else {
                    // A queued view always gets past showView's queueing branch. A banner's queued
                    // view is already in cachedViews, and a RECT's queue is not empty, so showView
                    // displays it.
                    showView(adToShow);
                }
            } else {
                //if there is no ad add default ad
                setDefaultAd();
            }
            // send ad request for the new ad regardless if setDefaultAd has been called previous
            requestAdNow();
        }
    }

    /**
     * Even with delay 0 the request is posted, so it runs after the current handler message
     * finishes.
     */
    public void requestAdNow(){
        scheduleAdRequest(0);
    }

    /**
     * Schedules creating a new ad views and eventually adds them into the cache
     * @param delay how soon to create the ad
     */
    protected synchronized void scheduleAdRequest(long delay){
        AdlibLogger.getInstance().debug(getAdType(), "Scheduled ad request runnable");
        handler.removeCallbacks(adRequestRunnable);
        handler.postDelayed(adRequestRunnable, delay);
    }

    /**
     * Unschedules the sceduled ad request
     */
    public synchronized void unscheduleAdRequest(){
        AdlibLogger.getInstance().debug(getAdType(), "Unscheduled ad request runnable");
        handler.removeCallbacks(adRequestRunnable);
    }

    /**
     * A duration of 0 or less is ignored and keeps any existing timer. Otherwise the old timer is
     * replaced, so only one refresh is ever pending, and each timer gets the next id.
     */
    private void scheduleRefreshTimer(long duration){
        if(duration > 0){
            cancelRefreshTimer();
            refreshTimer = new RefreshTimerTask(timerIdCounter++);
            TimerHolder.getTimer().schedule(refreshTimer, duration);
            // Integer division in the log, so 1500 ms is logged as 1 second.
            AdlibLogger.getInstance().info(getAdType(), "[AdView] Ad refresh scheduled after " + (duration / 1000) + " seconds for " + getAdType().getValue() + ". Id: " + (refreshTimer.getTimerId()));
        }
    }

    /**
     * Setting the field to null is what the other checks read as "no refresh pending".
     */
    public void cancelRefreshTimer(){
        if(refreshTimer != null){
            AdlibLogger.getInstance().debug(getAdType(), "[AdView] Cancelling ad refresh timer: id = [" + refreshTimer.getTimerId() + "]");
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * Displays the default ad of they are available
     */
    protected void setDefaultAd(){
        AdlibLogger.getInstance().debug(getAdType(), "[AdView] Setting default ad");

        AdResponseItem defaultAd = AdlibManager.getInstance().getAdForType(getAdType());
        if(defaultAd != null){
            ImageView defaultAdView = new ImageView(getContext());
            defaultAdView.setOnClickListener(new DefaultAdClickListener());
            defaultAdView.setImageBitmap(defaultAd.getImage().getBitmap());
            AdRequest defaultAdData = new AdRequest(AdNetwork.Pinger);
            // BANNER_DEFAULT for banners and RECT_DEFAULT for every other type, which are the two
            // formats isDefaultAd checks.
            defaultAdData.setRequestState(new AdRequestState(getAdType() == AdType.BANNER ? AdFormat.BANNER_DEFAULT : AdFormat.RECT_DEFAULT));
            defaultAdData.setAdId(defaultAd.getAdId());
            defaultAdData.setAdUrl(defaultAd.getAdUrl());
            defaultAdData.setCount(getRequestCount());
            defaultAdView.setTag(new AdViewTag(defaultAdView, defaultAdData));
            showView(defaultAdView);
        }
        else{
            AdlibLogger.getInstance().error(getAdType(), "[AdView] Default ad not found");
        }
    }

    /**
     * Displays a new ad view
     * @param adView the new view displayed
     */
    public synchronized void showView(View adView){

        final AdHolder adHolder = getAdFromView(adView);
        final AdRequest adData = getAdFromView(adView).getRequest();
        final boolean isDefaultAd = isDefaultAd(adHolder);

        //Return if ad shouldn't be shown
        if (getAdType() == AdType.BANNER && isDefaultAd && !refreshEnabled) {
            return;
        }

        // Runs before the queue decision, so a precached VAST ad is marked as used even when it is
        // only queued.
        if(adData.isPrecached() && adData.getVastInfo() != null){
            AdlibLogger.getInstance().debug(getAdType(), "[AdView] showView: Handling precached vast ad. Deleting cached ad information from disk so that the same ad will not be shown again");

            VastCache.setCached(getAdType(), true);
            AdPreferences.getInstance().setCachedVastInfo(getAdType(), null);
        }

        // A banner queues any non-default view it does not already hold. Other types queue only
        // into an empty queue. Example: a RECT with one queued view gets queued false for a new
        // ad, which then falls through to display.
        boolean queued = getAdType() == AdType.BANNER ?
                          !isDefaultAd && !cachedViews.contains(adView) :
                          cachedViews.isEmpty() && !isDefaultAd;

        // Queued instead of shown after the first load when refresh is disabled or a refresh is
        // already pending. The 100 ms request then tries to fill the remaining slots.
        if(queued && !initialLoad && (!refreshEnabled || refreshTimer != null)){
            AdlibLogger.getInstance().debug(getAdType(), "[AdView] Caching ad view: adNetwork = [" + adData.getNetwork() + "] cacheSize = [" + (cachedViews.size() + 1) + "]"
                    + ", isPooled = [" + adData.isPooled() + "]");

            // Log the fact we are going to cache; because caching had to be done
            AdLogHelper.logStateForAd(getAdType(), AdLogHelper.AdFlowStep.cacheAd);
            cachedViews.add(adView);
            // The cache time and the queue position are stored on the request.
            adData.setCacheTime(System.currentTimeMillis());
            adData.setCacheSize(cachedViews.size());

            scheduleAdRequest(100);
            return;
        }

        //handle refresh time
        if (refreshTimer != null && !initialLoad && Math.abs(0 - refreshTimer.scheduledExecutionTime()) <= 100) {
            return;
        }

        AdlibLogger.getInstance().debug(getAdType(), "[AdView] Display ad view: adNetwork = [" + adData.getNetwork() + "]"
                + ", isPooled = [" + adData.isPooled() + "]");

        // Default ads are not recorded in storage and not counted by the impression limit.
        if(!isDefaultAd) {
            AdStorage.recordDisplay(adData.getNetwork(), adData);

            // Skipped for the network that setDefaultAd assigns to default ads. The record is made
            // on its own thread.
            if (recordImpressionsEnabled && adData.getNetwork() != AdNetwork.Pinger) {
                //record image impression by the limit mechanism
                new Thread(new ImpressionRecorder(adData)).start();
            }
        }

        if(adData.getNetwork() == AdNetwork.Nexage || adData.getNetwork() == AdNetwork.VASTNexage){
            AdNetworkHelper.prepare();
        }

        // Example: a non-video ad with adWidth 320 gets toPixels(320); a video or fullscreen ad
        // gets the full screen width.
        int width = getViewWidth(adData);
        int height = getViewHeight(adData);

        adData.setDisplayTime(System.currentTimeMillis());

        // Black behind RECT video, transparent otherwise.
        setBackgroundColor(getAdType() == AdType.RECT && adData.isVideo() ? Color.BLACK : Color.TRANSPARENT);
        adView.setLayoutParams(createLayoutParams(width, height, adData));
        adView.setBackgroundColor(Color.TRANSPARENT);
        // The old ad is read before removeAllViews and destroyed after it. For RECT, getAdView
        // returns the ad inside the holder, not the holder.
        View originalView = getAdView();
        removeAllViews();
        destroyAdView(originalView);

        // An Android View can have only one parent, so the view is detached from a previous holder
        // or container before it is added here.
        if(adView.getParent() != null){
            ViewGroup parent = (ViewGroup) adView.getParent();
            parent.removeView(adView);
        }

        // RECT children go in order: ad at 0, mute at 1, close at 2; collapseAd checks index 2 for
        // the close button. The holder's tag is the AdHolder too, so code reading
        // getChildAt(0).getTag() works for both types.
        if(getAdType() == AdType.RECT){
            RelativeLayout viewHolder = new RelativeLayout(getContext());
            viewHolder.setLayoutParams(createLayoutParams(width, height, adData));
            viewHolder.addView(adView);
            viewHolder.addView(createMuteButton(adView));
            viewHolder.addView(createCloseButton(adData));
            viewHolder.setTag(getAdFromView(adView));
            addView(viewHolder);
        }
        else {
            addView(adView);
        }

        adData.setStats(ImpressionReportManager.collectStats(getAdType()));
        ImpressionReportManager.startTracking(getAdType(), adData.getGuid(), adData.getNetwork().getType(), true);
        // A RECT's first display is not reported here; a banner's first display is reported. Later
        // displays of either type are reported unless already recorded.
        if(!adData.isImpressionRecorded() && (!initialLoad || getAdType() != AdType.RECT)){
            recordAdEvent(adData, 0, null);
        }

        // A queued view that is now displayed leaves the queue here.
        if(cachedViews.contains(adView)) {
            cachedViews.remove(adView);
        }

        if ( isDefaultAd ) {
            AdLogHelper.logStateForAd(getAdType(), AdLogHelper.AdFlowStep.showDefaultAd);
        } else {
            AdLogHelper.logStateForAd(getAdType(), AdLogHelper.AdFlowStep.showFirstCached);
        }

        // The first display schedules no refresh and no further request; both start from the next
        // display.
        if(!initialLoad){
            //Cancel any active timer on display
            cancelRefreshTimer();

            // A longer video stretches the cycle. Example: 30000 with a 45000 ms video gives
            // 45000; a 20000 ms video keeps 30000.
            long refreshDuration = AdlibManager.getInstance().getAdServerTimestamp();
            if(adData.getVideoDuration() > 0 && adData.getVideoDuration() > refreshDuration){
                //use the video duration as refresh duration
                refreshDuration = adData.getVideoDuration();
            }

            // The capture runs at half the duration when it is under 1500 ms, else at 1500 ms.
            // Example: 1000 gives 500; 60000 gives 1500.
            adView.postDelayed(new AdCaptureRunnable(this, adView, adData), refreshDuration < 1500 ? refreshDuration / 2 : 1500);

            //Start timer for ad refresh
            scheduleRefreshTimer(refreshDuration);

            //Schedule new ad request so as to fill up cache
            requestAdNow();
        }

        AdLogHelper.logStateForAd(getAdType(), AdLogHelper.AdFlowStep.waitForRefresh);
        initialLoad = false;
        // notify listeners of this ad
        post(new AdShownRunnable(this, adHolder, adData));
    }

    /**
     * Centres the ad horizontally at the given pixel size.
     */
    protected RelativeLayout.LayoutParams createLayoutParams(int width, int height, AdRequest adData){

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.addRule(CENTER_HORIZONTAL);

        return layoutParams;
    }

    /**
     * Cleans up resources for the given view. To be run when the view has no longer use (eg when destroying the ad).
     * @param adView the view to be destroyed
     */
    private void destroyAdView(View adView){
        if(adView != null){
            AdHolder oldAd = getAdFromView(adView);
            if(oldAd != null){
                AdlibLogger.getInstance().debug(getAdType(), "[AdView] Destroying ad view: adNetwork = [" + oldAd.getRequest().getNetwork() + "]");
                oldAd.destroy();
            }
        }
    }

    /**
     * showView passes count 0 and a null event type for the display impression.
     */
    protected void recordAdEvent(AdRequest adData, int count, AdEventType eventType){
        ImpressionReportRequest impression = ImpressionReportManager.buildImpressionFromSession(adData, count, eventType);
        ImpressionReportManager.report(getAdType(), impression);

        AdLogHelper.logImpressionRequest(getAdType(), impression.getFullUrl(), adData.getAdCount(), adData.getNetwork().getType());
    }

    @Override
    public void handleMessage(BaseTask task, Message msg) {
        Message message = Message.obtain(msg);
        handler.sendMessage(message);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Error messages are left unhandled (false), and nothing changes.
        if (AdMessageNames.isErrorMessage(msg)) {
            return false;
        }

        switch(msg.what){
            // Sent by RefreshTimerTask when the refresh delay has passed.
            case 2047:
                refreshAd(RefreshMessage.AD_REFRESH);
                break;
            // The view is tagged with its holder so getAdFromView works. WebViews get their MRAID
            // position before display. A null holder becomes AD_FETCH_FAILED, which validation
            // always rejects.
            case 2105:
            case 2106:
                AdHolder data =  (AdHolder) msg.obj;
                if(data != null){
                    AdlibLogger.getInstance().debug(getAdType(), "[AdView] Received valid ad: adNetwork = [" + data.getRequest().getNetwork() + "]");

                    View newView = data.getView();
                    newView.setTag(data);
                    if(newView instanceof WebView){
                        configureMraidResize((WebView)newView);
                    }
                    showView(newView);
                }
                else{
                    refreshAd(RefreshMessage.AD_FETCH_FAILED);
                }
                break;
            case 2045:
                // The payload is a Pair whose second item holds the URL. It opens only while this
                // view is on screen and its first child carries an AdHolder tag.
                RequestSettings response = (RequestSettings) ((Pair) msg.obj).second;
                if (! TextUtils.isEmpty(response.getName()) && isShown()) {
                    AdlibLogger.getInstance().debug(getAdType(), response.getName());

                    //Open a browser with this url
                    AdHolder adHolder = getChildAt(0) != null ? (AdHolder) getChildAt(0).getTag() : null;
                    if(adHolder != null){
                        AdUtils.openUrl(getContext(), adHolder.getRequest(), response.getName());
                    }
                }
                break;

            case 2107:
            case 2113:
                AdRequest requestData = (AdRequest) msg.obj;
                // Retries at once only for this ad type, while shown and not idle, when the
                // request neither loaded nor was dismissed.
                boolean adAfterClose = requestData.getAdType() == getAdType() && isShown() && !isIdle() && !requestData.isLoaded() && !requestData.isDismissed();
                if (adAfterClose) {
                    //retry immediately
                    setRefreshEnabled(true);
                    refreshAd(RefreshMessage.SKIP_AD);
                }
                break;
            default:
                return false;
        }

        return true;
    }

    /**
     * Width takes the larger screen side and height the smaller, so the video fills landscape.
     * Example: 1080x1920 gives 1920x1080. Only RECT hides its close button, and the video is
     * unmuted.
     */
    public void expandVideoAd(){
        if(getAdView() instanceof VideoView) {
            AdlibLogger.getInstance().debug(getAdType(), "[AdView] Expanding video ad");

            VideoView videoView = (VideoView) getAdView();
            RelativeLayout viewHolder = (RelativeLayout) getChildAt(0);
            AdHolder ad = (AdHolder) videoView.getTag();
            int screenWidth = AdUtils.getScreenWidth(), screenHeight = AdUtils.getScreenHeight();
            int width = screenWidth > screenHeight ? screenWidth : screenHeight;
            int height = screenWidth > screenHeight ? screenHeight : screenWidth;

            viewHolder.setLayoutParams(createLayoutParams(width, height, ad.getRequest()));
            if (getAdType() == AdType.RECT) {
                ((RectAdView) this).setCloseButtonVisibility(View.INVISIBLE);
            }
            videoView.expand(width, height);
            videoView.setMuted(false);
            setIsExpanded(ad.getRequest(), true);
        }
    }

    /**
     * Restores the normal size. A RECT also pauses the video and shows its close button. Disabling
     * tracking makes isVideoPlayable false, so the CLOSE_EXP_AD refresh can pass when no timer is
     * pending.
     */
    public void collapseVideoAd(){
        if(getAdView() instanceof VideoView) {
            AdlibLogger.getInstance().debug(getAdType(), "[AdView] Collapsing video ad");

            VideoView videoView = (VideoView) getAdView();
            RelativeLayout viewHolder = (RelativeLayout) getChildAt(0);
            AdHolder ad = (AdHolder) videoView.getTag();
            int width = getViewWidth(ad.getRequest());
            int height = getViewHeight(ad.getRequest());
            viewHolder.setLayoutParams(createLayoutParams(width, height, ad.getRequest()));
            videoView.collapse(width, height);
            if (getAdType() == AdType.RECT) {
                pauseVideo(ad);
                ((RectAdView) this).setCloseButtonVisibility(View.VISIBLE);
            }
            setIsExpanded(ad.getRequest(), false);
            ad.getRequest().getVideoTimer().setTrackingEnabled(false);
            refreshAd(RefreshMessage.CLOSE_EXP_AD);
        }
    }

    /**
     * Assumes the ad is a WebView; for RECT it sits inside the holder. Both the holder and the ad
     * fill the parent, then MRAID is given the new properties and an expanded state change.
     */
    public void expandAd(){
        AdlibLogger.getInstance().debug(getAdType(), "[AdView] Expanding ad");

        setIsExpanded(getCurrentAdData(), true);

        WebView adView = (WebView)(getAdType() == AdType.RECT ? ((RelativeLayout)getChildAt(0)).getChildAt(0) : getChildAt(0));
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(CENTER_HORIZONTAL);

        if(getAdType() == AdType.RECT) {
            ((RelativeLayout) getChildAt(0)).setLayoutParams(layoutParams);
        }

        adView.setLayoutParams(layoutParams);

        MraidCommands.getInstance().sendMraidProperties(adView);
        MraidCommands.getInstance().treatSdkCallbacks(adView, new String[]{"stateChange", "expanded"});
    }

    /**
     * Places the ad at the bottom-left corner. Example: a screen height of 1920 and adHeight 50
     * give y 1870. Max size and screen size are set to the full screen.
     */
    public void configureMraidResize(WebView webView){
        AdHolder adHolder = (AdHolder) webView.getTag();

        boolean isMraidAd = adHolder.getRequest().isMraidAd();
        if(isMraidAd) {
            AdlibLogger.getInstance().debug(getAdType(), "[AdView] Configuring mRaid resize properties");
            Rect screenSize = AdUtils.getScreenRect(getContext());

            //bottom left corner
            MraidCommands.getInstance().setDefaultPosition(webView, 0, screenSize.height() - adHeight, adWidth, adHeight);
            MraidCommands.getInstance().setCurrentPosition(webView, 0, screenSize.height() - adHeight, adWidth, adHeight);
            MraidCommands.getInstance().setMaxSize(webView, screenSize.width(), screenSize.height());
            MraidCommands.getInstance().setScreenSize(webView, screenSize.width(), screenSize.height());
        }
    }

    /**
     * Only sets the flag and sends a resized state change to MRAID; the layout is not changed
     * here.
     */
    public void resizeAd(){
        AdlibLogger.getInstance().debug(getAdType(), "[AdView] Resizing ad");

        isResized = true;

        WebView adView = (WebView)(getAdType() == AdType.RECT ? ((RelativeLayout)getChildAt(0)).getChildAt(0) : getChildAt(0));
        MraidCommands.getInstance().treatSdkCallbacks(adView, new String[]{"stateChange", "resized"});
    }

    /**
     * Returns the ad, and for RECT the holder, to adWidth by adHeight. The close button is
     * re-added when the holder has no third child. The state goes back to default before a
     * CLOSE_EXP_AD refresh.
     */
    public void collapseAd(){
        AdlibLogger.getInstance().debug(getAdType(), "[AdView] Collapsing ad");

        WebView adView = (WebView)(getAdType() == AdType.RECT ? ((RelativeLayout)getChildAt(0)).getChildAt(0) : getChildAt(0));
        setIsExpanded(getCurrentAdData(), false);
        isResized = false;
        LayoutParams layoutParams = new LayoutParams(AdUtils.toPixels(adWidth), AdUtils.toPixels(adHeight));
        layoutParams.addRule(CENTER_HORIZONTAL);
        adView.setLayoutParams(layoutParams);
        if(getAdType() == AdType.RECT){
            RelativeLayout layout = (RelativeLayout) getChildAt(0);
            layoutParams = new LayoutParams(AdUtils.toPixels(adWidth), AdUtils.toPixels(adHeight));
            layoutParams.addRule(CENTER_HORIZONTAL);
            layout.setLayoutParams(layoutParams);
            if(layout.getChildAt(2) == null) {
                layout.addView(createCloseButton(getCurrentAdData()));
            }
        }
        MraidCommands.getInstance().treatSdkCallbacks(adView, new String[]{"stateChange", "default"});
        refreshAd(RefreshMessage.CLOSE_EXP_AD);
    }

    protected AdHolder getAdFromView(View view){
        AdHolder ad = null;
        if(view != null && view.getTag() instanceof AdHolder) {
            ad = (AdHolder) view.getTag();
        }

        return ad;
    }

    public AdType getAdType(){
        return getAdSizeType().getAdType();
    }

    /**
     * Video and fullscreen ads take the full screen width; others convert adWidth to pixels.
     */
    public int getViewWidth(AdRequest adData){
        return adData.isVideo() || adData.isFullscreen() ? AdUtils.getScreenWidth() : AdUtils.toPixels(adWidth);
    }

    /**
     * A request height above 0 overrides adHeight; either one is converted to pixels.
     */
    public int getViewHeight(AdRequest adData){
        return AdUtils.toPixels(adData.getHeight() > 0 ? adData.getHeight() : adHeight);
    }

    public void setRefreshEnabled(boolean refreshEnabled) {
        this.refreshEnabled = refreshEnabled;
    }

    public boolean isIdle() {
        return idle;
    }

    public void setIdle(boolean idle) {
        this.idle = idle;
    }

    public void setRecordImpressionsEnabled(boolean recordImpressionsEnabled) {
        this.recordImpressionsEnabled = recordImpressionsEnabled;
    }

    /**
     * A null request still updates the view's own flag.
     */
    public void setIsExpanded(AdRequest adData, boolean isExpanded) {
        if(adData != null){
            adData.setExpanded(isExpanded);
        }

        this.isExpanded = isExpanded;
    }

    public boolean isExpandedState() {
        return isExpanded;
    }

    public boolean isCurrentAdDefault(){
        return isDefaultAd(getCurrentAd());
    }

    private boolean isDefaultAd(AdHolder ad){
        // A default ad's request carries one of the default formats.
        return ad != null && ad.getRequest().getRequestState() != null
                && (ad.getRequest().getRequestState().getWfType() == AdFormat.BANNER_DEFAULT
                || ad.getRequest().getRequestState().getWfType() == AdFormat.RECT_DEFAULT);
    }

    public boolean isResizedState() {
        return isResized;
    }

    /**
     * Clears cached ads for this view
     */
    public void clearCache(){

        if(cachedViews != null){
            cachedViews.clear();
        }

        AdlibLogger.getInstance().info(AdlibLogger.LogArea.BANNER, "Cleared cached ads. adCache size: "
                + cachedViews.size());
    }

    /**
     * 2 slots when multiple caching is supported, otherwise 1.
     */
    protected int getMaxCacheSize() {
        return supportsMultipleCache() ? 2 : 1;
    }

    /**
     * Runs on the timer's thread, so it only sends message 2047 to the handler, and the refresh
     * itself happens there.
     */
    private class RefreshTimerTask extends TimerTask {
        private long timerId;

        public RefreshTimerTask(long timerId) {
            this.timerId = timerId;
        }

        public void run() {
            // For a one-time task that is already running, TimerTask.cancel returns false, so the
            // message is sent; the call also marks the task as cancelled.
            boolean cancelled = cancel();
            if (!cancelled) {
                AdlibLogger.getInstance().debug(getAdType(), "[AdView] Ad refresh time passed");
                handler.sendEmptyMessage(2047);
            }
        }

        public long getTimerId() {
            return timerId;
        }
    }

    /**
     * Loads only when ads are enabled, a slot is free and no load for this format is running.
     * Example: capacity 2 with 1 queued leaves 1 free slot, so a load starts.
     */
    private class AdRequestTask implements Runnable{

        @Override
        public void run() {
            //Generate a new view and cache it
            if (AdlibManager.getInstance().getConfig().isEnabled() &&
                    getMaxCacheSize() - cachedViews.size() > 0 &&
                    !AdLoader.isLoading(getAdSizeType())) {

                WorkItem item = new WorkItem.Builder(getAdSizeType())
                        .setOptions(supportsMultipleCache() ? new CacheSlotProvider() : null)
                        .setVisible(recordImpressionsEnabled)
                        .build();

                AdLoader.load(item);
            }
        }
    }

    /**
     * Counts are computed on each call, so the loader sees the queue as it is at that moment, not
     * when the request was built.
     */
    private class CacheSlotProvider implements CacheStatus{

        @Override
        public int getFreeSlots() {
            return getMaxCacheSize() - cachedViews.size();
        }

        @Override
        public int getCachedCount() {
            return cachedViews.size();
        }
    }

    /**
     * Runs on the thread started in showView; the entry's timestamp is taken when it runs.
     */
    private class ImpressionRecorder implements Runnable {
        private AdRequest adData;

        public ImpressionRecorder(AdRequest adData) {
            this.adData = adData;
        }

        public void run() {
            AdlibLogger.getInstance().debug(getAdType(), "[AdView] Recording ad impression for the limit mechanism: adNetwork = [" + adData.getNetwork() + "]");
            AdEntry entry = new AdEntry(adData, System.currentTimeMillis());
            AdEventDispatcher.getInstance().post(entry);
        }
    }

    /**
     * The URL opens through the static activityWrapper, using the click URL from the default ad's
     * request.
     */
    private class DefaultAdClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            AdHolder ad = (AdHolder) view.getTag();
            AdlibLogger.getInstance().debug(getAdType(), "[AdView] Default ad clicked");
            AdUtils.openUrl(activityWrapper, ad.getRequest(), ad.getRequest().getClickUrl());
        }
    }

    /**
     * Toggles the icon and the timer's ended flag. Example: after resumeVideo, ended is true, so a
     * click shows the unmute icon and sets ended to false. The next click shows mute again. The
     * player itself is not called here.
     */
    protected class MuteClickListener implements OnClickListener {
        private View adView;

        public MuteClickListener(View adView) {
            this.adView = adView;
        }

        @Override
        public void onClick(View view) {
            AdlibLogger.getInstance().debug(getAdType(), "[AdView] Mute button clicked");

            ImageButton button = (ImageButton)view;
            AdHolder holder = (AdHolder) adView.getTag();
            boolean unmuted = !holder.getRequest().getVideoTimer().isEnded();
            button.setImageDrawable(getResources().getDrawable(unmuted ? ResourceIds.DrawableIds.mute : ResourceIds.DrawableIds.unmute));
            holder.getRequest().getVideoTimer().setEnded(unmuted);
        }
    }
}
