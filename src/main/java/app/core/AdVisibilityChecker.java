package app.core;

import android.graphics.Rect;
import android.view.Display;
import android.view.View;

import tv.melsadex.sdk.adContent.views.AdContentView;

/**
 * AdVisibilityChecker will check the visibility of an AdContentView according to its size and position in a view
 */
public class AdVisibilityChecker {

    /**
     * Does nothing; the messages passed to it are never output.
     */
    private static void logVisibility(String msg) {
    }

    /**
     * Check if the {@link AdContentView} in parameter is ready to be visible for the user
     *
     * @param contentView Ad to check the visibility
     * @param percentVisible the percentage we want to have the ad visible
     * @return true if the percentageVisible in argument fits with the ad visibility, false if not
     */
    public static boolean isVisibleCollapsed(Display display, AdContentView contentView, int percentVisible) {
        return isVisibleCollapsedWithOffset(display, contentView, percentVisible, 0);
    }

    public static boolean isVisibleCollapsedWithOffset(Display display, AdContentView contentView, int percentVisible, int offset) {
        return isVisibleCollapsedInternal(display, contentView, percentVisible, offset, contentView.getContentWidth(), contentView.getContentHeight());
    }

    public static boolean isVisibleCollapsedInternal(
            Display display,
            AdContentView contentView,
            int percentVisible,
            int offset,
            int contentWidth,
            int contentHeight)
    {
        Rect rect = new Rect();

        // If basically the root is not visible, exit...
        if (!isVisibleRoot(rect, contentView)) {
            logVisibility("isVisibleCollapsed not visible 1");
            return false;
        }

        // Dividing by 100F avoids integer division, since 50 / 100 would be 0. Example: top 1500,
        // width 600, 50 percent gives 1800, which is below a 1920 display. A negative offset
        // counts as 0.
        if (rect.top + contentWidth * (percentVisible / 100F) < DisplayUtils.getDisplayHeight(display) - (offset > 0 ? offset : 0)
                && contentHeight > 1) {
            logVisibility("isVisibleCollapsed visible 1");
            return true;
        }

        logVisibility("isVisibleCollapsed not visible 2");
        return false;
    }

    public static boolean isVisibleCollapsedWebView(
            Display display,
            AdContentView contentView,
            int percentageVisible)
    {
        return isVisibleCollapsedWebViewInternal(
                display,
                contentView,
                percentageVisible,
                contentView.getContentWidth(),
                contentView.getContentHeight()
        );
    }

    public static boolean isVisibleCollapsedWebViewInternal(
            Display display,
            AdContentView contentView,
            int percentageVisible,
            int contentWidth,
            int contentHeight)
    {
        Rect rect = new Rect();

        if (!isVisibleRoot(rect, contentView)) {
            logVisibility("isVisibleCollapsedWebView not visible 1");
            return false;
        }

        // Not visible while the top margin from getContentLayoutParams() is greater than the visible top.
        if (contentView.getContentLayoutParams().topMargin > rect.top) {
            logVisibility("isVisibleCollapsedWebView not visible 2");
            return false;
        }

        if (rect.top + contentWidth * (percentageVisible / 100F) < DisplayUtils.getDisplayHeight(display)
                && contentHeight > 1) {
            logVisibility("isVisibleCollapsedWebView visible 1");
            return true;
        }

        logVisibility("isVisibleCollapsedWebView not visible 3");
        return false;
    }

    /**
     * Fills rect with the view's visible area in global coordinates; false when fully clipped or
     * hidden.
     */
    private static boolean isVisibleRoot(Rect rect, AdContentView contentView) {
        if (!contentView.getGlobalVisibleRect(rect)) {
            logVisibility("isVisibleRoot not visible 1");
            return false;
        }

        return true;
    }

    public static boolean isVisibleBasic(AdContentView contentView, int percentageVisible) {
        return isVisibleBasicWithOffset(contentView, percentageVisible, 0);
    }

    public static boolean isVisibleBasicWithOffset(AdContentView contentView, int percentageVisible, int offset) {
        Rect rect = new Rect();

        if (!isVisibleRoot(rect, contentView)) {
            return false;
        }

        View webView = contentView.getContentView();

        // rect is reused for the local area of the content view. The full width must be visible, and
        // height minus offset must reach the percentage: height 400 at 50 percent needs 200 rows,
        // or 230 with an offset of 30.
        if (webView.getLocalVisibleRect(rect)
                && rect.height() - (offset > 0 ? offset : 0) >= webView.getHeight() * (percentageVisible / 100F)
                && rect.width() >= webView.getWidth()) {

            logVisibility("isVisibleBasic visible 1");
            return true;
        }

        logVisibility("isVisibleBasic not visible");
        return false;
    }

    public  static boolean isVisibleInWebView(AdContentView contentView, int percentageVisible) {
        Rect rect = new Rect();

        if (!isVisibleRoot(rect, contentView)) {
            return false;
        }

        View webView = contentView.getContentView();

        if (!webView.getGlobalVisibleRect(rect)) {
            logVisibility("isVisibleInWebView not visible 0 ");
            return false;
        }

        // When the inner view is fully visible, its height is compared with the share of getContentHeight(); when
        // clipped, with the share of its own height.
        if (rect.height() == webView.getHeight() && rect.height() < contentView.getContentHeight() * (percentageVisible / 100F)) {
            logVisibility("isVisibleInWebView not visible 1");
            return false;
        }

        if (rect.height() != webView.getHeight() && rect.height() < webView.getHeight() * (percentageVisible / 100F)) {
            logVisibility("isVisibleInWebView not visible 2");
            return false;
        }

        if (rect.height() > contentView.getContentHeight() * (percentageVisible / 100F)) {
            // Allows at most 0.7 percent of width clipped: of 1080 px, 1073 visible gives 0.0065
            // and passes, while 1072 gives 0.0074 and fails.
            if (Math.abs((float)(rect.width()) / (float)webView.getWidth() - 1) <= 0.007) {
                logVisibility("isVisibleInWebView visible 2");
                return true;
            }

            logVisibility("isVisibleInWebView visible 2 is not enough width : " + rect.width() + " + " + webView.getWidth());
            return false;
        }

        logVisibility("isVisibleInWebView not visible 3");
        return false;
    }
}
