// Stand-in for Millennial Media's com.millennialmedia.NativeAd: a network with no ad to give (every load fails with no fill).
package com.millennialmedia;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.millennialmedia.internal.ErrorStatus;

public class NativeAd {
    private final String placementId;
    private final String nativeType;
    private NativeListener listener;

    private NativeAd(String placementId, String nativeType) {
        this.placementId = placementId;
        this.nativeType = nativeType;
    }

    public static NativeAd createInstance(String placementId, String nativeType) throws MMException {
        return new NativeAd(placementId, nativeType);
    }

    public void setListener(NativeListener listener) {
        this.listener = listener;
    }

    public void load(Context context, NativeAdMetadata metadata) throws MMException {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLoadFailed(NativeAd.this, new NativeErrorStatus(NativeErrorStatus.NO_FILL, "No fill"));
                }
            }
        });
    }

    /** No ad was loaded, so there is nothing to lay out. */
    public void updateLayout(View layout) throws MMException {
        throw new MMException("No ad is loaded");
    }

    public boolean hasExpired() {
        return false;
    }

    /** No ad was loaded, so there is no title. */
    public TextView getTitle() {
        return null;
    }

    /** No ad was loaded, so there is no body. */
    public TextView getBody() {
        return null;
    }

    /** No ad was loaded, so there is no disclaimer. */
    public TextView getDisclaimer() {
        return null;
    }

    /** No ad was loaded, so there is no call-to-action button. */
    public Button getCallToActionButton() {
        return null;
    }

    /** No ad was loaded, so there are no images. */
    public String getImageUrl(ComponentName componentName, int instanceId) {
        return null;
    }

    public enum ComponentName {
        ICON_IMAGE
    }

    public static class NativeAdMetadata {
        private String keywords;

        public NativeAdMetadata setKeywords(String keywords) {
            this.keywords = keywords;
            return this;
        }
    }

    public static class NativeErrorStatus extends ErrorStatus {
        static final int NO_FILL = 1;

        NativeErrorStatus(int errorCode, String description) {
            super(errorCode, description);
        }
    }

    public interface NativeListener {

        void onLoaded(NativeAd nativeAd);

        void onLoadFailed(NativeAd nativeAd, NativeErrorStatus errorStatus);

        void onClicked(NativeAd nativeAd, ComponentName componentName, int instanceId);

        void onAdLeftApplication(NativeAd nativeAd);

        void onExpired(NativeAd nativeAd);
    }
}
