package tv.melsadex.sdk.adContent.views.componentView;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import app.core.BrandLogoUpdateTask;
import app.core.SdkLog;

import tv.melsadex.adserver.adData.setting.components.BrandLogo;

/**
 * A view containing the brand logo.
 * <br><br>
 * The logo can be resized depending on the wrapped local/remote {@link Bitmap}.
 */
public class BrandLogoView extends ImageView {
    /**
     * Base height for the wrapped brand logo {@link Bitmap}.
     */
    protected int baseHeight;

    /**
     * This flag is true if the brand logo {@link Bitmap} has been resized.
     */
    protected boolean resized;

    /**
     * This flag is true if the current brand logo {@link Bitmap} size is base on the logo container size.
     */
    public boolean sizeFromLogo;

    /**
     * A {@link Handler} run in the UI thread.
     */
    protected Handler handler;

    /**
     * True if the current instance is being animated.
     */
    protected boolean animating = false;

    /**
     * The wrapped brand logo {@link Bitmap}.
     */
    public Bitmap logoBitmap;

    /**
     * Apply the brand with local/remote {@link Bitmap} to a view.
     *
     * @param brandLogoView    the given {@link BrandLogoView}.
     * @param image            the givel {@link Bitmap}.
     * @param sizeFromLogoView true if size is based on logo container size.
     */
    public static void applyImage(BrandLogoView brandLogoView, Bitmap image, boolean sizeFromLogoView) {
        // Resizes and shows the image without storing it in logoBitmap. Later resizes from
        // setBaseHeight or onSizeChanged work on logoBitmap instead.
        brandLogoView.resizeLogo(image, sizeFromLogoView);
    }

    /**
     * Constructor with context
     *
     * @param context current context
     */
    public BrandLogoView(Context context) {
        super(context);
        initHandler();
    }

    /**
     * Constructor used when the {@link View} is created from XML
     *
     * @param context current context
     * @param attrs   current attributes {@link AttributeSet}
     */
    public BrandLogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHandler();
    }

    /**
     * @param context  current context
     * @param attrs    current attributes {@link AttributeSet}
     * @param defStyle style defined by R.attr
     */
    public BrandLogoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHandler();
    }


    /**
     * Allocates a {@link Handler} tied to the main Looper
     */
    private void initHandler() {
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Update the logo according the specified {@link BrandLogo}
     *
     * @param logo the specified {@link BrandLogo}
     */
    public void applyLogo(BrandLogo logo) {
        if (logo == null) {
            this.setVisibility(GONE);
        } else {
            this.setVisibility(logo.isDisplay() ? VISIBLE : GONE);
        }
    }

    /**
     * Remove any applied {@link Bitmap}.
     *
     * @param animating if true image won't be removed for the animation purpose.
     */
    public void clearLogo(boolean animating) {
        if (!animating) {
            // The transparent resource replaces the drawable before the bitmap is recycled, so the
            // view never draws a recycled bitmap. Clearing the flags lets the next image be
            // resized again.
            this.setImageResource(android.R.color.transparent);
            if (logoBitmap != null) {
                logoBitmap.recycle();
                logoBitmap = null;
            }
            resized = false;
            sizeFromLogo = false;
        }
    }

    /**
     * Set the base height to resize this view {@link Bitmap}.
     * @param baseHeight the base height of this view.
     */
    public void setBaseHeight(int baseHeight) {
        this.baseHeight = baseHeight;
        // resize the logo if not resized
        if(!resized) {
            // Always uses the baseHeight rule, even if the image was set with sizeFromLogoView
            // false.
            resizeLogo(logoBitmap, true);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // Retries a resize that was skipped while the view had no size. The update is posted to
        // the main thread rather than run inside this callback.
        if(!resized &&
                logoBitmap != null &&
                width > 0 &&
                height > 0) {
            handler.post(new BrandLogoUpdateTask(this));
        }
    }

    /**
     * Set the given {@link Bitmap}.
     *
     * @param image           the given {@link Bitmap}.
     * @param sizeFromLogoView true if size is based on logo container size.
     */
    public void setImage(Bitmap image, boolean sizeFromLogoView) {

        // A null image leaves the current logo and flags unchanged.
        if(image == null) {
            return;
        }
        this.logoBitmap = image;
        this.resized = false;
        this.sizeFromLogo = sizeFromLogoView;
        resizeLogo(logoBitmap, sizeFromLogoView);
    }

    /**
     * Resizes the wrapped {@link Bitmap} depending on this view size.
     *
     * @param logo the wrapped bitmap.
     * @param sizeFromLogoView true if size is based on logo container size.
     */
    private void resizeLogo(Bitmap logo, boolean sizeFromLogoView) {
        if (
            logo != null
            && !this.animating
        ) {
            try {
                // A zero-sized view has nothing to measure against yet. resized stays false, so
                // onSizeChanged or setBaseHeight retries later.
                if (getWidth() == 0 || getHeight() == 0) {
                    return;
                }
                //max size: 30% of the parent width, 15% of the reference height
                float max_logo_width = ((View)getParent()).getWidth() * 3.0f / 10;
                float max_logo_height;
                if (sizeFromLogoView) {
                    // With sizeFromLogoView the height limit is 15% of baseHeight, so baseHeight
                    // must be set first. At 0 the target height is 0, createScaledBitmap throws,
                    // and the catch below leaves resized false.
                    max_logo_height = baseHeight * 1.5f / 10;
                } else {
                    max_logo_height = ((View)getParent()).getHeight() * 1.5f / 10;
                }
                // Get image ratio
                float ratio = (float) logo.getWidth() / (float) logo.getHeight();

                // Get image size
                int width = logo.getWidth();
                int height = logo.getHeight();

                // Shrink it if it is bigger than max
                if (width > max_logo_width) {
                    // Example: a 1000x600 parent without sizeFromLogoView gives limits of 300x90.
                    // A 400x200 logo (ratio 2) becomes 300x150 here, then 180x90 in the height
                    // step. Both steps keep the aspect ratio.
                    width = (int) max_logo_width;
                    height = (int) (max_logo_width / ratio);
                }
                if (height > max_logo_height) {
                    height = (int) max_logo_height;
                    width = (int) (max_logo_height * ratio);
                }

                setImageBitmap(Bitmap.createScaledBitmap(logo, width, height, false));
                this.resized = true;

            } catch (Throwable t) {
                // Any failure here, such as a parent that is not a View, is only logged. resized
                // stays false, so a later call can retry.
                SdkLog.warning("BrandLogoView", "Unable to resize brand logo, e: " + Log.getStackTraceString(t));
            }
        }
    }

    /**
     * Set this view as animated.
     * @param animating true if animated, false else.
     */
    public void setAnimating(boolean animating) {
        this.animating = animating;
    }
}
