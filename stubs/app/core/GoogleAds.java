// Stand-in for Google Mobile Ads' native ad loader (AdLoader and its Builder), under the name the app uses: a network with no ad to give (every load fails with no fill).
package app.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class GoogleAds {

    /** The error code of a request that got no ad. */
    private static final int ERROR_CODE_NO_FILL = 3;

    private final GoogleAdListener adListener;

    private GoogleAds(GoogleAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(GoogleTargeting targeting) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public static class AdLoaderBuilder {
        private GoogleAdListener adListener;

        public AdLoaderBuilder(Context context, String adUnitId) {
        }

        public AdLoaderBuilder withAdListener(GoogleAdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        public AdLoaderBuilder withSdkHelper(boolean returnUrlsForImages) {
            return this;
        }

        public AdLoaderBuilder forContentAds(GoogleContentAds.ContentAdListener listener) {
            return this;
        }

        public AdLoaderBuilder forAppInstallAds(GoogleNativeAds.AppInstallListener listener) {
            return this;
        }

        public GoogleAds build() {
            return new GoogleAds(adListener);
        }
    }
}
