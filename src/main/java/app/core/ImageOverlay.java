package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import tv.melsadex.sdk.adContent.display.views.DisplayFrameLayout;
import tv.melsadex.sdk.adContent.views.AdContentView;

/**
 * Base class to handle an image layer displayed
 * over a View in order to detect user interactions
 * on top of the provided image.
 */
public class ImageOverlay implements View.OnTouchListener {

    /**
     * Base listener interface
     */
    public interface ImageOverlayListener {

        /**
         * Called once the associated bitmap has been fetched
         * from the network and decoded.
         */
        void onReady();

        /**
         * Called when a tap on the image ends.
         *
         * @param touch
         */
        void onTouchEnd(boolean touch);

        /**
         * Called when a finger goes down on the image (true) and when it is lifted (false).
         */
        void onTouchStateChanged(boolean touched);

        /**
         * Called when the bitmap could not be retrieved
         * from the network.
         *
         * @param e
         */
        void onFailure(Exception e);
    }

    /**
     * Used as the log tag when a bitmap load fails.
     */
    static final String LOG_TAG = ImageOverlay.class.getSimpleName();

    protected Handler handler;
    protected Bitmap bitmap;

    protected ViewGroup touchTarget;
    ImageOverlayListener listener;

    private Context context;
    private boolean pressed = false;

    private float downX;
    private float downY;

    /**
     * Base constructor.
     *
     * @param context
     * @param bitmapUrl
     */
    public ImageOverlay(Context context, String bitmapUrl, ImageOverlayListener listener) {

        // On a null context or URL nothing loads and handler and listener stay null, so no
        // callback ever fires.
        if (context == null || bitmapUrl == null) {
            return;
        }

        this.context = context;
        this.listener = listener;
        // Callbacks posted here run on the main thread, whatever thread the download finishes on.
        this.handler = new Handler(context.getMainLooper());

        BitmapLoader.getInstance().loadBitmap(bitmapUrl, new BitmapLoadCallback(this));
    }

    /**
     * Attach the current instance to the specified
     * ViewGroup in order to detect interactions on it.
     *
     * @param target
     */
    public void attachTo(ViewGroup target) {

        if (target == null) {
            return;
        }

        touchTarget = target;
        touchTarget.setOnTouchListener(this);

        // Covers the bitmap arriving first; otherwise BitmapReadyDispatcher adds the layout once
        // it arrives.
        if (bitmap != null && target instanceof AdContentView) {
            addDisplayLayout((AdContentView) target, bitmap);
        }
    }

    /**
     * Methods to clear the resources of the object.
     */
    public void release() {

        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

        // With context null, a later addDisplayLayout returns without adding anything.
        bitmap = null;
        context = null;
    }

    /**
     * Default implementation of the
     * {@link android.view.View.OnTouchListener} interface.
     *
     * @param view the View on which the touch happened
     * @param event the event of touch
     * @return {@link Boolean#TRUE} if we consumed the event, {@link Boolean#FALSE} if not
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Masking drops the pointer-index bits, so secondary pointer events do not match these
        // cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                downY = event.getY();
                pressed = true;
                if (listener != null) {
                    listener.onTouchStateChanged(true);
                }
                // Consuming DOWN is what makes MOVE and UP reach this listener.
                return true;
            }
            case MotionEvent.ACTION_UP: {
                if (listener != null) {
                    listener.onTouchStateChanged(false);
                }
                if (pressed && listener != null) {
                    listener.onTouchEnd(false);
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Moving more than 10 px on either axis turns the press into a drag, and the
                // following UP is not consumed.
                if (pressed && (Math.abs(downX - event.getX()) > 10.0F || Math.abs(downY - event.getY()) > 10.0F)) {
                    pressed = false;
                }
                break;
            }
        }
        return false;
    }

    /**
     * Adds a display layout showing the image to the given view
     */
    final void addDisplayLayout(AdContentView view, Bitmap bitmap) {

        // Images of 50 px or less in either dimension are skipped: 51x51 passes, 50x400 does not.
        if (context == null || bitmap.getHeight() <= 50 || bitmap.getWidth() <= 50) {
            return;
        }

        // Adds the layout only once, while getDisplayImageLayout() is still null.
        if (view.getContentView() != null && view.getDisplayImageLayout() == null) {
            view.setDisplayImageLayout(new DisplayFrameLayout(context));
            view.getDisplayImageLayout().setLayoutParams(
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            //background
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // On API levels below 16 the layout is still added, but without this call.
                view.setDisplayImage(bitmap);
            }
            view.getContentView().addView(view.getDisplayImageLayout());
        }
    }
}
