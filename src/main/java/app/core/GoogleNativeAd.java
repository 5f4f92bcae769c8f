package app.core;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * A native ad Google sent: its texts and images, as GoogleNativeAdView and the ad wrappers show
 * them.
 */
public abstract class GoogleNativeAd {

    private final CharSequence headline;
    private final CharSequence body;
    private final CharSequence callToAction;
    private final List<NativeImage> images;

    protected GoogleNativeAd(CharSequence headline, CharSequence body, CharSequence callToAction, List<NativeImage> images) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.images = new ArrayList<NativeImage>(images);
    }

    public CharSequence getHeadline() {
        return headline;
    }

    public CharSequence getBody() {
        return body;
    }

    public CharSequence getCallToAction() {
        return callToAction;
    }

    public List<NativeImage> getImages() {
        return images;
    }

    /**
     * Lets go of the ad's images once the ad is no longer shown.
     */
    public void destroy() {
        images.clear();
    }

    /** One image of the ad, with the address it came from. */
    public static class NativeImage {
        private final Drawable drawable;
        private final Uri uri;

        public NativeImage(Drawable drawable, Uri uri) {
            this.drawable = drawable;
            this.uri = uri;
        }

        public Drawable getDrawable() {
            return drawable;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
