package app.core;

import android.view.ScaleGestureDetector;

/**
 * Passes pinch scaling from the platform detector to the gesture listener of the detector it
 * belongs to.
 */
class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

    private final ScaleGestureDetectorImpl detector;

    ScaleListener(ScaleGestureDetectorImpl detector) {
        this.detector = detector;
    }

    /**
     * A scale factor that is not a finite number is not passed on, and the event is not taken.
     */
    @Override
    public boolean onScale(ScaleGestureDetector scaleDetector) {
        float scaleFactor = scaleDetector.getScaleFactor();
        if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
            return false;
        }
        detector.gestureListener.onScale(scaleFactor, scaleDetector.getFocusX(), scaleDetector.getFocusY());
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleDetector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleDetector) {
    }
}
