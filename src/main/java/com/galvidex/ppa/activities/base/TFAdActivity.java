package com.galvidex.ppa.activities.base;

import com.galvidex.textfree.call.activities.base.TFActivity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.millennialmedia.android.MMBroadcastReceiver;
import com.galvidex.adlib.broadcast.MillennialBroadcastReceiver;
import com.galvidex.adlib.ui.AdView;
import com.galvidex.adlib.ui.BannerAdView;
import com.galvidex.adlib.ui.RectAdView;
import com.galvidex.common.app.PingerApplication;
import com.galvidex.common.input.ObservableView;
import com.galvidex.ppa.R;

import java.util.List;
import java.util.logging.Level;

import unnamed.AdExpansion;
import unnamed.AdRefreshTask;
import unnamed.AdSettings;
import unnamed.AppContext;
import app.core.EventBus;
import unnamed.StoreInfo;
import unnamed.StoreItem;
import unnamed.TimerPool;

/**
 * Base class to be used as base-base class for all the other ad enabled activity.
 */
public abstract class TFAdActivity extends TFActivity {

    /**
     * Holds the application's refresher after initAdViews, then whichever task scheduleRefresh
     * created last, so that cancelRefresh can stop the pending countdown.
     */
    private AdRefreshTask refreshTask;
    private BroadcastReceiver adReceiver;

    protected BannerAdView banner;
    protected RectAdView rectAd;
    protected RelativeLayout adContainer;

    protected ObservableView observableView;

    protected boolean paused;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These are the two messages processAdMessage uses to build the ad views after creation,
        // once a banner becomes available.
        EventBus.getInstance().subscribe(3002, this, 0);
        EventBus.getInstance().subscribe(6033, this, 0);

        // Registered here and unregistered in onDestroy. Keep the two calls paired, because
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        adReceiver = new MillennialBroadcastReceiver();
        registerReceiver(adReceiver, MMBroadcastReceiver.createIntentFilter());
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // canShowAds guarantees that banner is non-null before it is attached and triggered.
        if (canShowAds() && !shouldSuppressAds()) {
            attachAd(banner);
            banner.trigger(AdView.Trigger.SWITCH_SCREEN);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        disableAds();
    }

    /**
     * Stops the attached ad and cancels the ad refresher.
     */
    protected void disableAds() {
        // A true canShowAds means initAdViews has run, so adContainer is set. Child 0 is the
        // attached ad.
        if (canShowAds() && adContainer.getChildCount() > 0) {
            AppContext.getInstance().log(Level.INFO, "disable ads");
            ((AdView) adContainer.getChildAt(0)).setRunning(false);
            cancelRefresh();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(adReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.initializeAds(this);
    }

    /**
     * Checks whether ads will be displayed at all.
     *
     * @return <i>true</i> if ads will be displayed.
     */
    protected boolean canShowAds() {
        // banner stays null unless initAdViews ran on platform 1 with a banner config, so this is
        // also false in every other case.
        return banner != null && AdSettings.getInstance().isAdsEnabled();
    }

    /**
     * Checks whether this activity has the AdViews set up <i>(if they are to be set up)</i>.
     *
     * @return <i>true</i> if ad views are set up.
     */
    protected boolean hasAdViews() {
        return banner != null && rectAd != null;
    }

    /**
     * Attaches the provided ad to the ad container and restarts the refresher countdown.
     *
     * @param ad Ad to be attached
     * @param start not used
     */
    protected void attachAd(AdView ad, boolean start) {
        AppContext.getInstance().log(Level.INFO, "Attach ad: " + this.getClass() + " " + ad);
        // Restarts the countdown before attaching. scheduleRefresh cancels the previous task, so
        // only one countdown is pending.
        scheduleRefresh();

        //attach ad.
        ad.attachTo(adContainer);

        ad.setAttached(true);
        ad.setIdle(false);
        ad.setRunning(true);
    }

    /**
     * Helper method to attach ad activity (wrapper method for {@link #attachAd(AdView, boolean)}).
     *
     * @param ad   the ad implementation to be attached
     */
    protected void attachAd(AdView ad) {
        attachAd(ad, false);
    }

    protected void initAdViews() {
        // Only platform 1 with a banner config gets ad views. Otherwise every view field stays
        // null and canShowAds returns false.
        if (AppContext.getInstance().getAdPlatform() == 1) {
            if (AppContext.getInstance().getAdConfig(AdView.AdType.BANNER) != null) {
                refreshTask = PingerApplication.getInstance().getAdRefresher();

                adContainer = (RelativeLayout) findViewById(R.id.ad_view_below);
                adContainer.setVisibility(View.VISIBLE);

                banner = BannerAdView.create(this);
                if (AppContext.getInstance().getAdConfig(AdView.AdType.RECT) != null) {
                    // rectAd is created only when a RECT config exists, so hasAdViews can be false
                    // even when banner is set.
                    rectAd = RectAdView.create(this);
                }
            } // end config check.
        } // end platform check.
    }

    /**
     * Subclasses override this to hide ads. The Boolean is unboxed by callers, so returning null
     * throws NullPointerException.
     */
    public Boolean shouldSuppressAds() {
        return false;
    }

    /**
     * Cancel the Ad refresher if in progress.
     */
    public void cancelRefresh() {
        if (refreshTask != null) {
            refreshTask.cancel();
        }
    }

    /**
     * Restart the refresher countdown.
     */
    public void scheduleRefresh() {
        // Cancelled first so the old task cannot fire alongside the new one.
        cancelRefresh();

        if (canShowAds()) {
            refreshTask = PingerApplication.getInstance().createRefreshTask(refreshListener);
            TimerPool.getInstance().schedule(refreshTask, refreshTask.getDelay());
        }
    }

    /**
     * Restarts the refresher countdown on user interaction and, if the attached ad is idle, resumes it and triggers an
     * IDLE request.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        // Only an attached ad that is actually on screen (isShown also checks the ancestors)
        // restarts the countdown or leaves idle.
        if (canShowAds() && !shouldSuppressAds() && adContainer.getChildCount() > 0 && adContainer.getChildAt(0).isShown()) {
            scheduleRefresh();

            if (((AdView) adContainer.getChildAt(0)).isIdle()) {

                AppContext.getInstance().log(Level.INFO, "User interaction detected." + "Application exits idle state." + "Get Ads shall be triggered.");

                // eliminate IDLE state from Adview
                if (canShowAds()) {
                    final AdView adview = (AdView) adContainer.getChildAt(0);
                    adview.setRunning(true);
                    adview.setIdle(false);
                    adview.trigger(AdView.Trigger.IDLE);
                }
            } // end is idle check.
        } // end ad shown check.
    }

    /**
     * Init ad view.
     */
    private void forceInitAdView() {
        AppContext.getInstance().log(Level.INFO, "Forcing init ad view!" + this.getClass());
        initAdViews();

        // attach only if this activity is on top.
        if (canShowAds() && PingerApplication.getInstance().getTopActivity() == this) {
            attachAd(banner);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1037:
                // Marks the attached ad idle. getChildAt returns null for an empty container,
                // hence the check. onUserInteraction later resumes the ad.
                final AdView adView = (AdView) adContainer.getChildAt(0);
                if (adView != null) {
                    adView.setRunning(false);
                    adView.setIdle(true);
                }
                break;

            case 6036:
                final AdExpansion.ExpandParams params = (AdExpansion.ExpandParams) msg.obj;

                // Expands only when the message's ad id matches the banner's single child, so
                // requests from any other ad are ignored.
                if (canShowAds() && banner.getChildCount() == 1 && banner.getChildAt(0).getId() == params.getAdId()) {

                    // wider than tall means landscape.
                    final boolean landscape = (params.getWidth() > params.getHeight());

                    final Intent intent = new Intent(this, TFAdExpandActivity.class);
                    intent.putExtra("url", params.getUrl());
                    intent.putExtra("orientation", landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    intent.putExtra("use_custom_close", params.isUseCustomClose());
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);
                }
                break;

            default:
                break;
        }
        return super.handleMessage(msg);
    }

    @Override
    public boolean processAdMessage(final Message msg) {
        try {
            switch (msg.what) {
                case 3002: {
                    // the store action is read by reflection.
                    Object action = msg.obj;
                    // Handled only when the action's store is a StoreInfo. The first item's type
                    // decides which missing view to create. An empty item list creates nothing but
                    // still counts as handled.
                    if (AdSettings.getInstance().isAdsEnabled() && Class.forName("com.galvidex.common.store.StoreAction")
                            .getMethod("getStore", null).invoke(action, null) instanceof StoreInfo) {
                        List items = (List) Class.forName("com.galvidex.common.store.StoreAction")
                                .getMethod("getItems", null).invoke(action, null);
                        if (items.size() > 0) {
                            if (((StoreItem) items.get(0)).getType().equals("banner") && banner == null) {
                                forceInitAdView();
                            } else if (((StoreItem) items.get(0)).getType().equals("lrec") && rectAd == null) {
                                rectAd = RectAdView.create(this);
                            }
                        }
                        return true;
                    }
                    break;
                }

                case 6002:
                    EventBus.getInstance().post(1048);
                    return true;

                case 6003:
                    adContainerTap();
                    return true;

                case 6033:
                    if (AdSettings.getInstance().isAdsEnabled() && banner == null) {
                        forceInitAdView();
                    }
                    return true;

                // Consumed without any action.
                case 8005:
                    return true;

                default:
                    break;
            }
            return super.processAdMessage(msg);
        } catch (Throwable error) {
            // The reflection calls throw checked exceptions. They are passed on unchanged rather
            // than wrapped.
            throw rethrow(error);
        }
    }

    /**
     * Rethrows the given throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable propagates as is. The return
        // type only lets callers write "throw rethrow(e)".
        throw (T) thrown;
    }
}
