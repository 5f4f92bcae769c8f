/*
 * The picture is drawn through three matrices. baseMatrix fits the picture into the view and is
 * set in refreshMedia. zoomMatrix holds the user's pinch scale and drag offset. drawMatrix is base
 * followed by zoom and is what the view draws with. Every touch goes first to the scale detector
 * and then to the gesture detector. A pinch scales zoomMatrix, a one-finger move pans it while
 * zoomed, and a double tap resets it. Because zoomMatrix only ever gets uniform scales and
 * translations, its x scale is the zoom factor, and 1 means the picture is at fit size.
 */
package app.core;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.galvidex.textfree.call.volley.PingerNetworkImageView;

/**
 * Lets the full screen picture be zoomed with two fingers (up to four times, never below the fit
 * size), moved while zoomed and reset with a double tap. A long press also goes to
 * longClickListener when one is set.
 */
public class MediaImageLoader implements View.OnTouchListener {

    private static final float MAX_SCALE = 4f;

    private final PingerNetworkImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    View.OnLongClickListener longClickListener;

    public MediaImageLoader(PingerNetworkImageView imageView) {
        this.imageView = imageView;
        gestureDetector = new GestureDetector(imageView.getContext(), new LongPressListener(this));
        gestureDetector.setOnDoubleTapListener(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // baseMatrix is unchanged, so clearing the zoom returns the picture to its fitted
                // size and position.
                zoomMatrix.reset();
                applyMatrix();
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // With current 3 and a pinch factor of 1.6, the clamp gives max(1/3, min(1.6,
                // 4/3)) = 4/3, so the scale ends at exactly 4; with current 1 and factor 0.5, it
                // gives max(1, 0.5) = 1, so the scale stays at fit.
                float current = getScale();
                float factor = detector.getScaleFactor();
                // Keeps the scale between the fit size and MAX_SCALE.
                factor = Math.max(1f / current, Math.min(factor, MAX_SCALE / current));
                // Scaling about the focus point keeps the spot between the fingers still on
                // screen.
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        imageView.setOnTouchListener(this);
    }

    public View getView() {
        return imageView;
    }

    /**
     * Fits the loaded picture into the view again, dropping any zoom.
     */
    public void refreshMedia() {
        Drawable drawable = imageView.getDrawable();
        int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        // Before layout or before a picture has loaded, some size is zero; the existing matrices
        // are then left as they are.
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        // CENTER uses one scale for both axes and centres the result: a 2000x1000 picture in a
        // 1000x1000 view is scaled by 0.5 to 1000x500 and shifted down by 250.
        baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        zoomMatrix.reset();
        // The view only uses setImageMatrix when its scale type is MATRIX.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        applyMatrix();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Panning happens only with one finger, no pinch in progress, and a zoom above fit size.
        if (!scaleDetector.isInProgress() && event.getPointerCount() == 1 && getScale() > 1f) {
            dragTo(event);
        } else {
            // NaN clears the last point, so the first move after a pinch or lift does not jump by
            // the distance travelled in between.
            lastX = Float.NaN;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            lastX = Float.NaN;
        }
        // Unzoomed touches also reach the view, so its long press still opens the context menu.
        return scaleDetector.isInProgress() || getScale() > 1f;
    }

    private float lastX = Float.NaN;
    private float lastY;

    private void dragTo(MotionEvent event) {
        // The first event after a reset only records the position; later moves shift the picture
        // by the change in x and y.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !Float.isNaN(lastX)) {
            zoomMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            applyMatrix();
        }
        lastX = event.getX();
        lastY = event.getY();
    }

    private float getScale() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void applyMatrix() {
        // Base comes first and zoom second, so pinch focus points and drag distances act in view
        // pixels.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        imageView.setImageMatrix(drawMatrix);
    }
}
