// Stand-in for Millennial Media's com.millennialmedia.InlineAd: a network with no ad to give (every request fails with no fill).
package com.millennialmedia;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.millennialmedia.internal.ErrorStatus;

/**
 * Every request fails without a network call: request posts a single no-fill onRequestFailed to
 * the main looper, and only when a listener is set, whereas the Millennial Media SDK fetches an ad
 * from its servers and can call onRequestSucceeded.
 */
public class InlineAd {
    private final String placementId;
    private final ViewGroup adContainer;
    private InlineListener listener;
    private int refreshInterval;

    private InlineAd(String placementId, ViewGroup adContainer) {
        this.placementId = placementId;
        this.adContainer = adContainer;
    }

    public static InlineAd createInstance(String placementId, ViewGroup adContainer) throws MMException {
        return new InlineAd(placementId, adContainer);
    }

    public void setListener(InlineListener listener) {
        this.listener = listener;
    }

    /**
     * The interval is only stored; no refresh ever runs here.
     */
    public void setRefreshInterval(int refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

    public void request(InlineAdMetadata metadata) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRequestFailed(InlineAd.this, new InlineErrorStatus(InlineErrorStatus.NO_FILL, "No fill"));
                }
            }
        });
    }

    public static class AdSize {
        public static final AdSize BANNER = new AdSize(320, 50);
        public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

        private final int width;
        private final int height;

        private AdSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static class InlineAdMetadata {
        private AdSize adSize;
        private String keywords;

        public InlineAdMetadata setAdSize(AdSize adSize) {
            this.adSize = adSize;
            return this;
        }

        public InlineAdMetadata setKeywords(String keywords) {
            this.keywords = keywords;
            return this;
        }
    }

    public static class InlineErrorStatus extends ErrorStatus {
        static final int NO_FILL = 1;

        InlineErrorStatus(int errorCode, String description) {
            super(errorCode, description);
        }
    }

    public interface InlineListener {

        void onRequestSucceeded(InlineAd inlineAd);

        void onRequestFailed(InlineAd inlineAd, InlineErrorStatus errorStatus);

        void onClicked(InlineAd inlineAd);

        void onResize(InlineAd inlineAd, int width, int height);

        void onResized(InlineAd inlineAd, int width, int height, boolean toOriginalSize);

        void onExpanded(InlineAd inlineAd);

        void onCollapsed(InlineAd inlineAd);

        void onAdLeftApplication(InlineAd inlineAd);
    }
}
