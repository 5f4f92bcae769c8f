package app.core;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Introduced in order to encapsulate API x display graphical issues.
 */
public class DisplayUtils {

    /**
     * Display.getSize exists from API 13; older versions use the deprecated getHeight.
     */
    public static int getDisplayHeight(Display display) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            return size.y;
        } else {
            return display.getHeight();
        }
    }

    public static int measureHeightForWidth(TextView textView) {
        Display display = ((WindowManager) textView.getContext()
            .getSystemService(Context.WINDOW_SERVICE))
            .getDefaultDisplay();
        int displayWidth;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            displayWidth = size.x;
        } else {
            displayWidth = display.getWidth();
        }

        // Caps the width at the screen width and leaves the height unbounded, so the text wraps
        // and reports its full height.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(displayWidth, View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView.measure(widthMeasureSpec, heightMeasureSpec);
        return textView.getMeasuredHeight();
    }

    /**
     * Checks if a pixel belongs to a given view.
     * @param x abscissa of the point
     * @param y ordinate of the point
     * @param view the view you are touching or not...
     * @return {@literal true} if x and y are actually in the view {@literal view}
     * {@literal false} otherwise
     */
    public static boolean isPointInView(float x, float y, View view) {
        // Expects screen coordinates, such as MotionEvent raw values, not view-local ones.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int viewX = location[0];
        int viewY = location[1];

        // Edges are excluded: a view at x 100 with width 50 accepts x from just above 100 to just
        // below 150.
        return x > viewX && x < viewX + view.getWidth() && y > viewY && y < viewY + view.getHeight();
    }

    /**
     * Creates a public method for setting the background drawable for a {@link View}.
     *
     * <p>
     * Wraps the deprecated {@link View#setBackgroundDrawable(Drawable)}
     * method depending on the API.
     *
     * <p>
     * Used to make API agnostic calls.
     */
    public static void setBackgroundCompat(View view, Drawable drawable) {
        // View.setBackground exists only from API 16.
        if (Build.VERSION_CODES.JELLY_BEAN <= Build.VERSION.SDK_INT) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }
}
