// Stand-in for AdColony's com.jirbo.adcolony.AdColonyNativeAdView: a network with no ad to give (never ready, plays nothing; obfuscated member names as the app calls them).
package com.jirbo.adcolony;

import android.app.Activity;
import android.widget.FrameLayout;

import app.core.NativeAdVideoListener;

public class AdColonyNativeAdView extends FrameLayout {
    private final String zoneId;
    private final int adWidth;
    private NativeAdVideoListener listener;
    private boolean muted;

    public AdColonyNativeAdView(Activity activity, String zoneId, int adWidth) {
        super(activity);
        this.zoneId = zoneId;
        this.adWidth = adWidth;
    }

    /** Sets the listener told of video start and finish. */
    public void ˎ(NativeAdVideoListener listener) {
        this.listener = listener;
    }

    /** Whether an ad is ready to show: there is none. */
    public boolean ˎ() {
        return false;
    }

    /** Destroys the view's ad. */
    public void ˋ() {
        listener = null;
    }

    /** Pauses the video: none is playing. */
    public void ʽ() {
    }

    /** Resumes the video: none is playing. */
    public void ᐝ() {
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }
}
