/*
 * Publisher-facing in-read top ad view that turns a placement id into an AdRequest for the
 * inReadTop format. It takes the view, the listener and an optional position from the base class.
 */
package tv.melsadex.sdk.publisher;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import tv.melsadex.sdk.publisher.AdRequest;
import tv.melsadex.sdk.publisher.AdFormat;

import tv.melsadex.sdk.adContent.views.BaseInReadTopAdView;

/**
 * This view is used to display Inread Top Ad.
 */
public class InReadTopAdView extends BaseInReadTopAdView {
    public InReadTopAdView(Context context) {
        super(context);
    }

    public InReadTopAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InReadTopAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Builds a fresh configuration on each call. Only a positive position is copied, so with
     * position 3 the request carries position 3, while 0 or below leaves config.position null.
     */
    @Override
    protected AdRequest createAd(Activity activity, String pid, BaseInReadTopAdView adView) {
        MelsadexConfiguration config = new MelsadexConfiguration();
        if (position > 0) {
            config.position = position;
        }
        // The request binds this view, the inReadTop format, the base class's listener and the
        // configuration just built.
        return new AdRequest.Builder(activity, pid)
                                                              .setAdView(adView)
                                                              .setFormat(AdFormat.inReadTop)
                                                              .setListener(listener)
                                                              .setConfiguration(config).build();
    }
}
