package com.galvidex.adlib.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import app.core.AdFormat;
import app.core.AdlibManager;
import app.core.AdRequest;
import app.core.BannerInitRunnable;

/**
 * The banner (320x50) ad view. There is one at a time; it hears the "Banner ad fetched" message
 * and keeps up to two fetched ads cached.
 */
public class BannerAdView extends AdView {

    private static BannerAdView instance;

    private int requestCount;

    /**
     * The one banner view, made on the first call; later calls (another screen, the expanded ad's
     * screen) get the same view with the ad it shows. A new view moves to INIT once attached.
     */
    public static BannerAdView create(Activity activity) {
        if (instance == null) {
            instance = new BannerAdView(activity);
            instance.post(new BannerInitRunnable(instance));
        }
        return instance;
    }

    public static BannerAdView getInstance() {
        return instance;
    }

    protected BannerAdView(Context context) {
        super(context);
        adWidth = 320;
        adHeight = 50;
    }

    /**
     * Makes the activity the one ads open their pages from.
     */
    public void bindActivity(Activity activity) {
        activityWrapper = AdlibManager.getInstance().getActivityWrapper();
        activityWrapper.setActivity(activity);
    }

    /**
     * Moves the banner to the given state, as a refresh for that reason.
     */
    public void setState(RefreshMessage state) {
        refreshAd(state);
    }

    @Override
    public void requestAdNow() {
        requestCount++;
        super.requestAdNow();
    }

    public void destroy() {
        unregister();
        clearCache();
        if (getParent() != null) {
            ((android.view.ViewGroup) getParent()).removeView(this);
        }
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    protected int getRequestCount() {
        return requestCount;
    }

    /**
     * Banners have no close button; the one made here stays hidden.
     */
    @Override
    protected ImageButton createCloseButton(AdRequest adData) {
        ImageButton button = new ImageButton(getContext());
        button.setVisibility(View.GONE);
        return button;
    }

    @Override
    protected ImageButton createMuteButton(View videoView) {
        return AdViewButtons.createMuteButton(getContext(), videoView, true);
    }

    @Override
    protected boolean supportsMultipleCache() {
        return true;
    }

    /**
     * The message this view waits for: "Banner ad fetched".
     */
    @Override
    protected int getDefaultWidth() {
        return 2105;
    }

    @Override
    protected AdFormat getAdSizeType() {
        return AdFormat.BANNER;
    }
}
