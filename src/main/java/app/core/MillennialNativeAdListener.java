/*
 * Turns a loaded NativeAd into an AdConfig built from its icon image URL, title and body,
 * registers a MillennialNativeViewBinder for the request, and releases the semaphore. Clicks are
 * ignored.
 */
package app.core;

import android.text.TextUtils;

import com.millennialmedia.NativeAd;

public class MillennialNativeAdListener extends MillennialNativeAdapter {

    private AdConfig nativeAdResponse;

    @Override
    protected void handleClick() {
    }

    @Override
    protected Object getAdObject() {
        return nativeAdResponse;
    }

    @Override
    protected void handleLoaded(NativeAd ad) {
        nativeAdResponse = new AdConfig(ad.getImageUrl(NativeAd.ComponentName.ICON_IMAGE, 1), ad.getTitle().getText().toString(), ad.getBody().getText().toString());

        // A non-empty placement id on the request replaces the ad's call-to-action text, and a
        // non-empty request disclaimer likewise replaces the ad's disclaimer.
        String buttonText = TextUtils.isEmpty(request.getPlacementId()) ? ad.getCallToActionButton().getText().toString() : request.getPlacementId();
        nativeAdResponse.setPlacement(buttonText);

        String disclaimerText = TextUtils.isEmpty(request.getDisclaimer()) ? ad.getDisclaimer().getText().toString() : request.getDisclaimer();
        nativeAdResponse.setMediaPath(disclaimerText);

        NativeViewRegistry.getInstance().register(request, new MillennialNativeViewBinder(this, ad));
        // The release comes after registration, so a waiter that resumes already finds the binder
        // in NativeViewRegistry.
        semaphore.release();
    }
}
