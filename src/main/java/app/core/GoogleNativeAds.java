package app.core;

import java.util.List;

/**
 * A Google native app-install ad: a native ad with the app's icon.
 */
public class GoogleNativeAds extends GoogleNativeAd {

    private final NativeImage icon;

    public GoogleNativeAds(CharSequence headline, CharSequence body, CharSequence callToAction, List<NativeImage> images, NativeImage icon) {
        super(headline, body, callToAction, images);
        this.icon = icon;
    }

    public NativeImage getIcon() {
        return icon;
    }

    /** Hears an app-install ad arrive. */
    public interface AppInstallListener {
        void onAppInstallAdLoaded(GoogleNativeAds appInstallAd);
    }
}
