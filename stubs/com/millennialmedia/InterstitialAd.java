// Stand-in for Millennial Media's com.millennialmedia.InterstitialAd: a network with no ad to give (every load fails with no fill).
package com.millennialmedia;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.millennialmedia.internal.ErrorStatus;

/**
 * Every load fails: load posts one no-fill onLoadFailed to the main looper, so isReady stays false
 * and show always throws, whereas the Millennial Media SDK fetches an interstitial from its
 * servers.
 */
public class InterstitialAd {
    private final String placementId;
    private InterstitialListener listener;

    private InterstitialAd(String placementId) {
        this.placementId = placementId;
    }

    public static InterstitialAd createInstance(String placementId) throws MMException {
        return new InterstitialAd(placementId);
    }

    public void setListener(InterstitialListener listener) {
        this.listener = listener;
    }

    public void load(Context context, InterstitialAdMetadata metadata) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLoadFailed(InterstitialAd.this,
                            new InterstitialErrorStatus(InterstitialErrorStatus.NO_FILL, "No fill"));
                }
            }
        });
    }

    public boolean isReady() {
        return false;
    }

    public void show(Context context) throws MMException {
        throw new MMException("No ad is loaded to show");
    }

    public static class InterstitialAdMetadata {
        private String keywords;

        public InterstitialAdMetadata setKeywords(String keywords) {
            this.keywords = keywords;
            return this;
        }
    }

    public static class InterstitialErrorStatus extends ErrorStatus {
        static final int NO_FILL = 1;

        InterstitialErrorStatus(int errorCode, String description) {
            super(errorCode, description);
        }
    }

    public interface InterstitialListener {

        void onLoaded(InterstitialAd interstitialAd);

        void onLoadFailed(InterstitialAd interstitialAd, InterstitialErrorStatus errorStatus);

        void onShown(InterstitialAd interstitialAd);

        void onShowFailed(InterstitialAd interstitialAd, InterstitialErrorStatus errorStatus);

        void onClosed(InterstitialAd interstitialAd);

        void onClicked(InterstitialAd interstitialAd);

        void onAdLeftApplication(InterstitialAd interstitialAd);

        void onExpired(InterstitialAd interstitialAd);
    }
}
