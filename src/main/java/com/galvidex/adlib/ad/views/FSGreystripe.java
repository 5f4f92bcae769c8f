package com.galvidex.adlib.ad.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.logging.Level;

import unnamed.AdContainer;
import unnamed.AdError;
import unnamed.AdInfo;
import unnamed.AdLoadListener;
import unnamed.AdResult;
import unnamed.AdViewListener;
import app.core.AppContext;
import unnamed.InterstitialLoader;

/**
 * Greystripe interstitial ad view implementation.
 */
public class FSGreystripe extends View implements AdContainer, AdLoadListener {
    private AdViewListener listener;
    private InterstitialLoader adLoader;
    private AdInfo ad;

    public FSGreystripe(final Context context, final String appId, final AdInfo ad, final AttributeSet attrs) {
        super(context, attrs);
        // The load listener is registered here, so load results for this view come back through
        // handleLoadFailure or handleLoadFinished.
        this.adLoader = new InterstitialLoader(context, appId);
        // install the listener delegate.
        this.adLoader.setLoadListener(this);
        this.ad = ad;
    }

    @Override
    public void handleLoadFailure(final AdResult type, final AdError error) {
        AppContext.getInstance().logMessage(Level.INFO, error.name());
        // Neither callback checks the listener for null, so setListener must be called before
        // startLoad.
        this.listener.onAdFailed(this, "load failed");
    }

    @Override
    public void handleLoadFinished(final AdResult view) {
        this.listener.onAdLoaded(this, "load finish");
        // view can be rendered, do it!
        if (view.isReady()) {
            this.adLoader.display();
            this.listener.onAdPresented(this, "presented");
        }
    }

    @Override
    public AdInfo getAd() {
        return this.ad;
    }

    /**
     * Starts the load of the greystripe interstitial ad.
     */
    public void startLoad() {
        // The outcome arrives asynchronously through one of the two load callbacks.
        this.adLoader.load();
    }

    /**
     * Set the ad listener for this view.
     * @param listener - an object implementing 
     * the {@link AdViewListener} interface.
     */
    public void setListener(AdViewListener listener) {
        this.listener = listener;
    }
}
