// Stand-in for Google Mobile Ads' interstitial ad (InterstitialAd), under the name the app uses: a network with no ad to give (every load fails with no fill, nothing is ever ready to show).
package app.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAdHandle {

    /** The error code of a request that got no ad. */
    private static final int ERROR_CODE_NO_FILL = 3;

    private String adUnitId;
    private GoogleAdListener listener;

    public InterstitialAdHandle(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setListener(GoogleAdListener listener) {
        this.listener = listener;
    }

    /** Loads an ad for the targeting. */
    public void notifyLoaded(GoogleTargeting targeting) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isReady() {
        return false;
    }

    public void show() {
    }
}
