package com.galvidex.adlib.ad.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyFeaturedAppNotifier;
import com.tapjoy.TapjoyFeaturedAppObject;

import unnamed.AdContainer;
import unnamed.AdInfo;
import unnamed.AdViewListener;
import unnamed.FeaturedAppFailedTask;
import unnamed.FeaturedAppReceivedTask;

public class TapjoyFullScreenAdView extends View implements TapjoyFeaturedAppNotifier, AdContainer {

    private AdInfo ad;
    private AdViewListener listener;
    private Handler handler;

    /**
     * Returns the 'listener' member field of the FullScreenAdView instance.
     * @param instance the instance of the FullScreenAdView.
     * @return - the value of the listener field.
     */
    public static AdViewListener getListener(final TapjoyFullScreenAdView instance) {
        // Returns null if setListener has not been called on the instance.
        return instance.listener;
    }

    /**
     * Creates a new Tapjoy Full Screen Ad View for displaying tapjoy ads.
     * @param context - the application context.
     * @param ad - the ad to use to show the full screen ad view.
     */
    public TapjoyFullScreenAdView(final Context context, final AdInfo ad) {
        super(context);
        this.ad = ad;
        // new Handler() binds to the constructing thread's looper. The Tapjoy response callbacks
        // post their work to it, so that work runs on this thread.
        this.handler = new Handler();
    }


    /**
     * Only the (Context, AdInfo) constructor sets the ad. This and the next constructor also
     * create the handler, so a featured-app response can be posted to it.
     */
    public TapjoyFullScreenAdView(final Context paramContext) {
        super(paramContext);
        this.handler = new Handler();
    }

    public TapjoyFullScreenAdView(final Context paramContext,
            final AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        this.handler = new Handler();
    }

    /**
     * Requests a Tapjoy featured app from the remote Tapjoy server. 
     */
    public void requestFeaturedApp() {
        // The answer arrives later through getFeaturedAppResponse or getFeaturedAppResponseFailed.
        TapjoyConnect.getTapjoyConnectInstance().getFeaturedApp(this);
    }

    @Override
    public void getFeaturedAppResponse(final TapjoyFeaturedAppObject object) {
        // The received object is not passed on. The posted task gets only this view.
        this.handler.post(new FeaturedAppReceivedTask(this));
    }

    @Override
    public void getFeaturedAppResponseFailed(final String arg0) {
        this.handler.post(new FeaturedAppFailedTask(this));
    }

    

    @Override
    public AdInfo getAd() {
        return this.ad;
    }

    /**
     * Set the ad listener for this view.
     * @param listener - an object implementing 
     * the {@link AdViewListener} interface.
     */
    public void setListener(final AdViewListener listener) {
        this.listener = listener;
    }

}
