package app.core;

import java.util.List;

/**
 * A Google native content ad: a native ad with the advertiser's logo.
 */
public class GoogleContentAds extends GoogleNativeAd {

    private final NativeImage logo;

    public GoogleContentAds(CharSequence headline, CharSequence body, CharSequence callToAction, List<NativeImage> images, NativeImage logo) {
        super(headline, body, callToAction, images);
        this.logo = logo;
    }

    public NativeImage getLogo() {
        return logo;
    }

    /** Hears a content ad arrive. */
    public interface ContentAdListener {
        void onContentAdLoaded(GoogleContentAds contentAd);
    }
}
