package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import app.core.R.LayoutIds;
import app.core.R.ResourceIds;
import app.core.R.StringIds;

/**
 * A native ad drawn by the app itself from the assets a network sent: the layout is inflated into
 * container, renderAd fills it from the network's ad object, and the listener hears whether the ad
 * could be shown or which of its assets were missing.
 *
 * @param <T> the network's ad object
 */
public abstract class AdErrorType<T> implements DisplayableAd {

    /** The width, in dp, a large native image is loaded at. */
    public static final int LARGE_IMAGE_WIDTH = 640;

    protected final Context context;
    protected final AdRequest adRequest;
    protected final T adObject;
    protected final LayoutInflater inflater;
    protected ViewGroup container;
    private boolean seen;

    public AdErrorType(Context context, T adObject, AdRequest adRequest) {
        this.context = context;
        this.adObject = adObject;
        this.adRequest = adRequest;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Inflates the layout when it is not there yet, then fills it from the ad object.
     */
    public void render(NativeAdRenderListener listener) {
        if (container == null) {
            inflateLayout(inflater);
        }
        renderAd(container, adObject, listener);
    }

    protected abstract void renderAd(ViewGroup container, T adObject, NativeAdRenderListener listener);

    protected void inflateLayout(LayoutInflater inflater) {
        container = (ViewGroup) inflater.inflate(getLayoutId(), null, false);
    }

    protected int getLayoutId() {
        return adRequest.getAdType() == AdType.BANNER ? LayoutIds.default_native_banner : LayoutIds.default_native_lrec;
    }

    public AdRequest getAdRequest() {
        return adRequest;
    }

    /**
     * Fills the default native layout: the texts at once, the main image and the logo once loaded.
     * The ad counts as rendered when its main image is there.
     */
    protected void renderData(ViewGroup container, String title, String description, String imageUrl, String logoUrl,
                              String callToAction, String sponsoredLabel, View.OnClickListener clickListener,
                              NativeAdRenderListener listener) {
        ((TextView) container.findViewById(ResourceIds.default_native_title)).setText(title);
        ((TextView) container.findViewById(ResourceIds.default_native_description)).setText(description);
        ((TextView) container.findViewById(ResourceIds.default_native_cta)).setText(callToAction);
        TextView sponsoredView = (TextView) container.findViewById(ResourceIds.default_native_sponsored_label);
        if (sponsoredView != null) {
            sponsoredView.setText(!TextUtils.isEmpty(sponsoredLabel) ? sponsoredLabel : context.getString(StringIds.sponsored_label));
        }
        container.setOnClickListener(clickListener);

        if (!TextUtils.isEmpty(logoUrl)) {
            AdlibManager.getInstance().getConfig().fetchAd(logoUrl, 50, 50,
                    new ImageCallback(container, (ImageView) container.findViewById(ResourceIds.default_native_logo), null));
        }
        boolean banner = adRequest.getAdType() == AdType.BANNER;
        AdlibManager.getInstance().getConfig().fetchAd(imageUrl, banner ? 192 : LARGE_IMAGE_WIDTH, banner ? 100 : 350,
                new ImageCallback(container, (ImageView) container.findViewById(ResourceIds.default_native_image), listener));
    }

    protected void renderData(ViewGroup container, String title, String description, String imageUrl, String logoUrl,
                              String callToAction, View.OnClickListener clickListener, NativeAdRenderListener listener) {
        renderData(container, title, description, imageUrl, logoUrl, callToAction, null, clickListener, listener);
    }

    /**
     * Names the missing assets, e.g. "Missing: title, image".
     */
    protected String formatErrors(List<String> missingKeys) {
        return "Missing: " + TextUtils.join(", ", missingKeys);
    }

    protected void trackImpression() {
    }

    protected void trackVisibleImpression() {
    }

    protected void trackUniqueImpression() {
    }

    /**
     * The first time the ad is seen counts as its unique impression; every time as a visible one.
     */
    public void onVisibilityChanged(boolean visibility) {
        if (visibility) {
            if (!seen) {
                seen = true;
                trackUniqueImpression();
            }
            trackVisibleImpression();
        }
    }

    /**
     * Called before the ad's video is played.
     */
    public void prepareVideo() {
    }

    public boolean isExpired() {
        return adRequest.isExpired();
    }

    public void destroy() {
    }

    /**
     * Why an ad could not be shown, with the details when there are any.
     */
    public class ErrorMessage {
        final String message;
        final String details;

        public ErrorMessage(String message) {
            this(message, null);
        }

        public ErrorMessage(String message, String details) {
            this.message = message;
            this.details = details;
        }

        @Override
        public String toString() {
            return details == null ? message : message + ": " + details;
        }
    }

    /**
     * Puts a loaded image in its view; for the main image, tells the listener how the ad turned
     * out.
     */
    class ImageCallback implements AdCallback {
        final ViewGroup container;
        final ImageView view;
        final NativeAdRenderListener listener;

        ImageCallback(ViewGroup container, ImageView view, NativeAdRenderListener listener) {
            this.container = container;
            this.view = view;
            this.listener = listener;
        }

        @Override
        public void onAdLoaded(Bitmap bitmap, long bytes) {
            view.setImageBitmap(bitmap);
            view.setVisibility(View.VISIBLE);
            if (listener != null) {
                trackImpression();
                listener.onAdRendered(container, AdErrorType.this);
            }
        }

        @Override
        public void onAdFailed(String message) {
            if (listener != null) {
                listener.onAdFailed(container, AdErrorType.this, new ErrorMessage("Image failed to load", message));
            }
        }
    }
}
