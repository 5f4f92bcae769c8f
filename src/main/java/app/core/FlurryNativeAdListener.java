/*
 * Handles FlurryAdNative callbacks for a native request. A click is forwarded to NativeAdNotifier,
 * and a successful fetch turns the image, source and headline assets into an AdConfig. It then
 * registers a FlurryNativeAdWrapper so a view can be bound later.
 */
package app.core;

import com.flurry.android.ads.FlurryAdNative;
import com.flurry.android.ads.FlurryAdNativeAsset;

public class FlurryNativeAdListener extends FlurryNativeAdAdapter {
    @Override
    public void onClicked(FlurryAdNative fan) {
        // An ad id of any other type, or null, turns the click into a no-op.
        if (request.getAdId() != null && request.getAdId() instanceof Long) {
            NativeAdNotifier.dispatchClick(getAdObject(), (Long) request.getAdId(), false);
        }
    }

    @Override
    public void onFetched(FlurryAdNative fan) {
        // An ad rejected by isFetchedValid records nothing, but the semaphore is still released at
        // the end.
        if (isFetchedValid(fan)) {
            FlurryAdNativeAsset image = null;
            FlurryAdNativeAsset source = fan.getAsset("source");
            FlurryAdNativeAsset title = fan.getAsset("headline");

            // The primary image asset wins; secImage is consulted only when image is missing.
            for (String key : new String[]{"image", "secImage"}) {
                image = fan.getAsset(key);
                if (image != null) {
                    break;
                }
            }

            // All three assets are required. If any one is missing, the request gets GENERAL_ERROR
            // and no ad or wrapper is registered.
            if (image != null && source != null && title != null) {
                AdConfig ad = new AdConfig(image.getValue(), source.getValue(), title.getValue());
                ad.setPlacement(request.getPlacementId());
                ad.setMediaPath(request.getDisclaimer());

                request.setContentLength(1000);
                String url = image.getValue() != null ? image.getValue().replace("file://", "") : "";
                request.setContentLength(AdUtils.getFileSize(url));
                loadedAd = ad;

                NativeViewRegistry.getInstance().register(request, new FlurryNativeAdWrapper(this, fan));
            } else {
                request.setErrorCode(AdErrorCode.GENERAL_ERROR);
            }
        }

        // Reached on every path, valid or not, so the loader waiting on this semaphore always
        // resumes.
        semaphore.release();
    }
}
