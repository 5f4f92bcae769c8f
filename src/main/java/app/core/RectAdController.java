package app.core;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.galvidex.adlib.ui.AdView;
import com.galvidex.adlib.ui.RectAdView;

/**
 * A controller class for rect ad positions. This fragment or activity centric control class will handle
 * responding to view events and passing ad requests onto the ad manager.
 */
public class RectAdController extends ActivityHandlerController {

    private ViewGroup container;
    private RectAdView rectAdView;
    private IdleTimerTask idleTask;

    /**
     * Constructor.
     *
     * @param activity    the calling activity
     * @param resourceIds the resources ids of container holding rect ad
     */
    public RectAdController(Activity activity, int resourceIds) {
        super(activity);
        // The container is null when the id is not found in the layout, and canShowRectAd then
        // stays false.
        container = (ViewGroup) activity.findViewById(resourceIds);
        idleTask = AdlibManager.getInstance().getAdTracker();

        // registerMessages is overridable and runs from the constructor, before any subclass
        // fields are set.
        registerMessages();
    }

    /**
     * Register rect ad messages.
     */
    protected void registerMessages() {
        RequestDispatcher.getInstance().addListenerWithPriority(2058, this, 0);
    }

    /**
     * Show rect ad in the container.
     */
    public void showAd() {
        // instantiate and place ad view only if can be shown
        if (canShowRectAd()) {
            // Each call builds and attaches a new view; a view from an earlier call is not removed
            // here.
            rectAdView = RectAdView.create(activity);

            // attach it to the rect ad container
            container.setVisibility(View.VISIBLE);

            rectAdView.attachTo(container);

            // set proper state of rect ad view
            rectAdView.setRefreshEnabled(true);
            rectAdView.setIdle(false);
            rectAdView.setCloseButtonVisibility(View.INVISIBLE);
            rectAdView.setRecordImpressionsEnabled(false);

            // Refresh is enabled and idle is cleared before the refresh request is made.
            rectAdView.refreshAd(AdView.RefreshMessage.SWITCH_SCREEN);

            // inform ad view that it's visible
            rectAdView.setAdVisibility(true);

            scheduleIdleTask();
        }
    }

    /**
     * Hide the loaded ad and remove it from the container.
     */
    public void hideAd() {
        // The view reference is kept after removal, so onResume can still wake it.
        if (hasRectAdView()) {
            rectAdView.setCloseButtonVisibility(View.VISIBLE);
            rectAdView.setRecordImpressionsEnabled(true);
            rectAdView.setRefreshEnabled(false);
            rectAdView.setAdVisibility(false);
            container.removeView(rectAdView);
        }
    }

    /**
     * Unregister from messages and release the activity.
     */
    public final void destroy() {
        RequestDispatcher.getInstance().unregisterListener(this);
        activity = null;
    }

    public void onResume() {
        scheduleIdleTask();

        // Wakes a view put to idle by 2058 with an IDLE refresh.
        if (hasRectAdView() && rectAdView.isIdle()) {
            rectAdView.setRefreshEnabled(true);
            rectAdView.setIdle(false);
            rectAdView.refreshAd(AdView.RefreshMessage.IDLE);
        }
    }

    @Override
    public boolean onActivityMessage(Message message) {

        switch (message.what) {

            case 2058: {
                // 2058 stops the idle timer and parks the view, and refresh stays off until
                // onResume.
                cancelIdleTask();

                if (hasRectAdView()) {
                    rectAdView.setRefreshEnabled(false);
                    rectAdView.setIdle(true);
                }

                return true;
            }

            default: {
                return super.onActivityMessage(message);
            }

        }

    }

    private boolean canShowRectAd() {

        // Ads are shown only when the server state is 1, a rect ad is configured and the container
        // exists.
        if (AdlibManager.getInstance().getAdServerState() != 1) {
            return false;
        }

        // is rect ads enabled?
        if (AdlibManager.getInstance().getAdForType(AdType.RECT) == null) {
            return false;
        }

        return container != null;
    }

    private boolean hasRectAdView() {
        return rectAdView != null;
    }

    private void cancelIdleTask() {
        if (idleTask != null) {
            idleTask.cancel();
            AdlibLogger.getInstance().debug(AdlibLogger.LogArea.BASIC, "Idle task unscheduled");
        }
    }

    private void scheduleIdleTask() {
        // A TimerTask can be scheduled only once, so the old one is cancelled and a fresh one is
        // taken from renewAdTracker.
        cancelIdleTask();

        if (canShowRectAd()) {
            idleTask = AdlibManager.getInstance().renewAdTracker();
            TimerHolder.getTimer().schedule(idleTask, idleTask.getTimeoutMillis());

            AdlibLogger.getInstance().debug(AdlibLogger.LogArea.BASIC, "scheduleIdleTask, timeOut: " + idleTask.getTimeoutMillis());
        }
    }

}
