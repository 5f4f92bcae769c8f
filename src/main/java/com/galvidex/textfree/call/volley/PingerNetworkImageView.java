package com.galvidex.textfree.call.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ProgressBar;

import com.android.volley.toolbox.NetworkImageView;

import app.core.AppServices;
import app.core.ImageLoader;
import app.core.ImageResponseListener;
import app.core.VolleyImageManager;
import app.core.ImageFetcher;

/**
 * Adds to NetworkImageView a load-size limit (fixed pixels or a fraction of the screen), an
 * optional progress bar, an optional empty view and a choice between the ad fetcher and the
 * regular fetcher.
 */
public class PingerNetworkImageView extends NetworkImageView {

    private float maxWidthPercentage;
    private float maxHeightPercentage;
    private View emptyView;
    private OnImageLoadListener onImageLoadListener;
    private ProgressBar progressBar;
    private boolean resetOnDetachedFromWindow;
    private boolean showProgressBarOnLoad = true;
    private boolean preserveOldPictureWhileLoading;
    private String localVideoPath;

    private int maxHeight;
    private int maxWidth;

    public PingerNetworkImageView(Context context) {
        this(context, null);
    }

    public PingerNetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PingerNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // -1 means "no pixel limit"; the pixel limits count as set only when both values differ
        // from -1.
        setMaxSize(-1, -1);

        if (attrs != null) {
            // Attributes are looked up by name in the app's own namespace, and a missing attribute
            // gives -1. Without attrs both fractions stay 0, which hasMaxSize counts as set, so
            // each load limit is 0.
            final float maxWidthPercentage = attrs.getAttributeFloatValue("http://schemas.android.com/apk/res/com.galvidex.textfree.call", "maxWidthPercentage", -1);
            final float maxHeightPercentage = attrs.getAttributeFloatValue("http://schemas.android.com/apk/res/com.galvidex.textfree.call", "maxHeightPercentage", -1);

            this.maxWidthPercentage = maxWidthPercentage;
            this.maxHeightPercentage = maxHeightPercentage;
        }

        // On by default; the cancelAndClearImage() override below calls the superclass only while this flag is true.
        setResetOnDetachedFromWindow(true);
    }

    /**
     * When both values differ from -1 they take precedence over the percentage limits.
     */
    public void setMaxSize(int maxWidth, int maxHeight) {
        this.maxHeight = maxHeight;
        this.maxWidth = maxWidth;
    }

    /**
     * Fractions of the display size, e.g. 0.5f on a 1080-pixel-wide display gives a 540-pixel load
     * width. Both must differ from -1 to take effect.
     */
    public void setMaxSizePercentage(float maxWidthPercentage, float maxHeightPercentage) {
        this.maxWidthPercentage = maxWidthPercentage;
        this.maxHeightPercentage = maxHeightPercentage;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void setImageUrl(String url) {
        setImageUrl(url, false);
    }

    /**
     * true picks the ad fetcher from VolleyImageManager instead of the regular one; either goes to
     * the superclass with the value.
     */
    public void setImageUrl(String url, boolean loadAdImageLoader) {
        ImageFetcher imageLoader;
        if (loadAdImageLoader) {
            imageLoader = VolleyImageManager.getInstance().getAdImageFetcher();
        } else {
            imageLoader = VolleyImageManager.getInstance().getImageFetcher();
        }

        super.setImageUrl(url, imageLoader);
    }

    public void setLocalVideoPath(String path) {
        localVideoPath = path;
    }

    @Override
    public void setDefaultImageOrNull() {
        super.setDefaultImageOrNull();
        // The empty view is shown every time this runs, after the superclass call.
        setEmptyViewVisibility(true);
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    public void clearCurrentRequest() {
        // Only drops the reference; unlike the paths in loadImageIfNecessary, it makes no call on the old object
        // before clearing it.
        ˋ = null;
    }

    public void setOnImageLoadListener(OnImageLoadListener onImageLoadListener) {
        this.onImageLoadListener = onImageLoadListener;
    }

    public String getImageUrl() {
        return ˏ;
    }

    public boolean isResetOnDetachedFromWindow() {
        return resetOnDetachedFromWindow;
    }

    public void setResetOnDetachedFromWindow(boolean cleanUpOnDetach) {
        this.resetOnDetachedFromWindow = cleanUpOnDetach;
    }

    public boolean isPreserveOldPictureWhileLoading() {
        return preserveOldPictureWhileLoading;
    }

    /**
     * If this is set to true, we will leave the previous picture up until the new one is downloaded
     */
    public void setPreserveOldPictureWhileLoading(boolean preserveOldPictureWhileLoading) {
        this.preserveOldPictureWhileLoading = preserveOldPictureWhileLoading;
    }

    /**
     * Each pair counts only when both of its values differ from -1, so a single set value is
     * ignored.
     */
    private boolean hasMaxSize() {
        return (maxHeight != -1 && maxWidth != -1) || (maxWidthPercentage != -1 && maxHeightPercentage != -1);
    }

    /**
     * Pixel limits win over percentages, and 0 is returned when neither pair is complete. Example:
     * 0.75f on a 1440-pixel-wide display gives 1080, with the cast truncating any fraction.
     */
    private int getMaxLoadWidth() {
        if (maxHeight != -1 && maxWidth != -1) {
            return maxWidth;
        } else if (maxWidthPercentage != -1 && maxHeightPercentage != -1) {
            return (int) (AppServices.ContactNameBinder.getDisplayMetrics().widthPixels * maxWidthPercentage);
        }

        return 0;
    }

    /**
     * Same rules as getMaxLoadWidth, using the display height, e.g. 0.5f of 2560 gives 1280.
     */
    private int getMaxLoadHeight() {
        if (maxHeight != -1 && maxWidth != -1) {
            return maxHeight;
        } else if (maxWidthPercentage != -1 && maxHeightPercentage != -1) {
            return (int) (AppServices.ContactNameBinder.getDisplayMetrics().heightPixels * maxHeightPercentage);
        }

        return 0;
    }

    /**
     * Starts loading the current URL unless the same image is already loaded or loading.
     */
    @Override
    protected void loadImageIfNecessary(boolean isImmediate) {
        int width = getWidth();
        int height = getHeight();
        // Wrapping content in both directions lets a 0x0 view load anyway, since its size may only
        // come from the image.
        boolean isFullyWrapContent = getLayoutParams() != null && getLayoutParams().height == LayoutParams.WRAP_CONTENT
                && getLayoutParams().width == LayoutParams.WRAP_CONTENT;

        // if the view's bounds aren't known yet, hold off on loading the image.
        if (width == 0 && height == 0 && !isFullyWrapContent) {
            return;
        }

        //If the image url is empty, cancel and drop the image container, then return
        if (TextUtils.isEmpty(ˏ)) {
            if (ˋ != null) {
                ˋ.cancelRequest();
                ˋ = null;
            }
            setDefaultImageOrNull();
            return;
        }

        // if there was an old request in this view, check if it needs to be canceled.
        if (ˋ != null && ˋ.getRequestUrl() != null) {
            // Same value as the old request: no new request is made. Either the progress bar stays
            // shown, or, unless immediate, the listener gets the old result with true.
            if (ˋ.getRequestUrl().equals(ˏ)) {
                if (ˋ.isLoading()) {
                    updateProgressBar(true);
                } else if (!isImmediate) {
                    notifyImageLoaded(true, ˋ.getBitmap());
                }
                return;
            } else {
                ˋ.cancelRequest();
                // When preserving, the old picture stays until the new result replaces it.
                if (!isPreserveOldPictureWhileLoading()) {
                    setDefaultImageOrNull();
                }
            }
        }

        // Runs whenever no drawable is set, even with preserveOldPictureWhileLoading on.
        if (getDrawable() == null) {
            setDefaultImageOrNull();
        }

        // The pre-existing content of this view didn't match the current URL. Load the new image
        // from the network.
        updateProgressBar(true);
        // isImmediate is passed on, so the response listener knows how this load was started.
        ImageResponseListener responseListener = new ImageResponseListener(this, isImmediate);
        // The sized variant is used only when hasMaxSize is true; the width comes before the
        // height.
        ˋ = hasMaxSize() ? ˎ.get(ˏ, localVideoPath, responseListener, getMaxLoadWidth(), getMaxLoadHeight()) : ˎ.get(ˏ, localVideoPath, responseListener);
    }

    @Override
    protected void cancelAndClearImage() {
        // With reset-on-detach off, the superclass detach handling is skipped entirely.
        if (isResetOnDetachedFromWindow()) {
            super.cancelAndClearImage();
        }
    }

    /** Accessors used by ImageResponseListener when a load ends. */
    public static void clearRequestState(PingerNetworkImageView view) {
        view.ˋ = null;
    }

    public static void setRequestPending(PingerNetworkImageView view, boolean isLoading) {
        view.updateProgressBar(isLoading);
    }

    public static ImageFetcher.ImageContainer getCurrentRequest(PingerNetworkImageView view) {
        return view.ˋ;
    }

    public static ImageLoader.RequestHandle getCurrentRequestHandle(PingerNetworkImageView view) {
        return (ImageLoader.RequestHandle) view.ˋ;
    }

    public static void notifyImageLoaded(PingerNetworkImageView view, boolean isImmediate, Bitmap bitmap) {
        view.notifyImageLoaded(isImmediate, bitmap);
    }

    private void notifyImageLoaded(boolean isImmediate, Bitmap bitmap) {
        if (onImageLoadListener != null) {
            onImageLoadListener.onImageLoaded(isImmediate, bitmap);
        }
    }

    private void notifyLoadStarted() {
        if (onImageLoadListener != null) {
            onImageLoadListener.onLoadStarted();
        }
    }

    private void updateProgressBar(boolean isLoading) {
        if (progressBar != null) {
            // Visible only when loading and showProgressBarOnLoad are both true; otherwise GONE.
            progressBar.setVisibility(isLoading && showProgressBarOnLoad ? View.VISIBLE : View.GONE);
        }
    }

    public void setErrorImageOrNull() {
        // 0 is never a valid resource id, so the bitmap is cleared instead.
        if (ॱ != 0) {
            setImageResource(ॱ);
        } else {
            setImageBitmap(null);
        }
        setEmptyViewVisibility(true);
    }

    public void setShowProgressBarOnLoad(boolean showProgressBarOnLoad) {
        this.showProgressBarOnLoad = showProgressBarOnLoad;
    }

    public void setEmptyViewVisibility(boolean hideOrShow) {
        if (emptyView != null) {
            // false gives INVISIBLE rather than GONE, so the empty view keeps its layout space.
            emptyView.setVisibility(hideOrShow ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Callbacks for load events; a reused request from loadImageIfNecessary reports through onImageLoaded with true.
     */
    public interface OnImageLoadListener {

        /**
         * Called when an image has been loaded.
         * @param isFromCache the flag passed along with the loaded image
         * @param bitmap the bitmap loaded
         */
        void onImageLoaded(boolean isFromCache, Bitmap bitmap);

        /**
         * Called when an image load starts.
         */
        void onLoadStarted();
    }
}
