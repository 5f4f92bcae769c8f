// Stand-in for Millennial Media's legacy com.millennialmedia.android.MMAdView: a network with no ad to give (a request fails once the view is attached).
package com.millennialmedia.android;

import android.app.Activity;
import android.view.View;

import java.util.Hashtable;

/**
 * Attaching the view only posts MMAdFailed to the view's own queue, and nothing is requested,
 * unlike the Millennial Media SDK.
 */
public class MMAdView extends View implements MMAd {
    private final String apid;
    private final String adType;
    private final int refreshInterval;
    private final Hashtable<String, String> metadata;
    private MMAdListener listener;

    public MMAdView(Activity context, String apid, String adType, int refreshInterval,
            Hashtable<String, String> metadata) {
        super(context);
        this.apid = apid;
        this.adType = adType;
        this.refreshInterval = refreshInterval;
        this.metadata = metadata;
    }

    public void setListener(MMAdListener listener) {
        this.listener = listener;
    }

    /** Nothing was cached, so nothing is shown. */
    public void display() {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.MMAdFailed(MMAdView.this);
                }
            }
        });
    }

    public interface MMAdListener {

        void MMAdReturned(MMAdView adview);

        void MMAdFailed(MMAdView adview);

        void MMAdClickedToOverlay(MMAdView adview);

        void MMAdOverlayLaunched(MMAdView adview);

        void MMAdRequestIsCaching(MMAdView adview);

        void MMAdCachingCompleted(MMAdView adview, boolean success);
    }
}
