package app.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.TimerTask;

/**
 * A controller class for responding to full screen ad calls.
 *
 */
public class FullScreenAdController extends ActivityHandlerController {

    private FullScreenCallback callback;
    private SpinnerDialog spinner;

    /**
     * Constructor.
     *
     * @param activity activity context of full screen ad controller
     * @param callback callback used to communicate with the client of the controller
     */
    public FullScreenAdController(Activity activity, FullScreenCallback callback) {
        super(activity);

        Preconditions2.check(BuildFlags.debugBuild && callback != null, "Controller should not be null");
        this.callback = callback;
    }

    /**
     * Subscribe to full screen messages.
     *
     * @param savedInstanceState the saved instance state
     */
    public void subscribeToMessages(Bundle savedInstanceState) {
        // Every id registered here needs a case in onActivityMessage. savedInstanceState is not
        // read.
        RequestDispatcher.getInstance().addListenerWithPriority(2025, this, 0);
        RequestDispatcher.getInstance().addListenerWithPriority(2059, this, 0);
        RequestDispatcher.getInstance().addListenerWithPriority(2060, this, 0);
        RequestDispatcher.getInstance().addListenerWithPriority(2026, this, 0);
    }

    @Override
    protected boolean isActivityFinished() {
        if (activity == null) {
            return true;
        }
        return activity.isFinishing();
    }

    private void dismissSpinner() {
        if (spinner != null) {
            if (spinner.isShowing()) {
                AdlibLogger.getInstance().info(AdlibLogger.LogArea.FULLSCREEN, "FSA Spinner dismissed " + getClass());
            }
            spinner.dismiss();
            // Cancelling the timeout stops a late 2026 after dismissal. Clearing the field lets
            // showSpinner build a new dialog, which gets a fresh task, since a TimerTask can be
            // scheduled only once.
            spinner.getTimeoutTask().cancel();
            spinner = null;
        }
    }

    /**
     * Try to fetch or show cached full screen ad
     */
    public void requestFullScreenAd() {
        // Nothing is fetched or shown while ads are hidden.
        if (!AdlibManager.getInstance().isHideAds()) {
            AdlibLogger.getInstance().info(AdlibLogger.LogArea.FULLSCREEN, "Fetching full screen ad");
            FullScreenAdManager.getInstance().showOrFetchAd();
        }
    }

    /**
     * Show spinner if the ad should be displayed. Note that this methods always create spinner when the ad should
     * be shown.
     */
    public void showSpinner() {
        // At most one spinner exists at a time. Its timeout is the manager's refresh interval, in
        // milliseconds as Timer.schedule takes it.
        if (callback.shouldShowFullScreenAd() && spinner == null) {
            spinner = new SpinnerDialog(activity);
            spinner.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            spinner.setMessage(activity.getResources().getString(AdlibResources.StringIds.load_fs_ad));
            spinner.setCancelable(false);
            spinner.showWithTimeout(AdlibManager.getInstance().getRefreshInterval());

            AdlibLogger.getInstance().info(AdlibLogger.LogArea.FULLSCREEN, "Display Spinner! " + getClass());
        }
    }

    public void hideSpinner() {
        dismissSpinner();
    }

    /**
     * Cleanup modal data and unregister from events.
     */
    public void destroy() {
        // Dismiss before clearing activity. Once it is null, isActivityFinished drops anything
        // still queued.
        dismissSpinner();
        RequestDispatcher.getInstance().unregisterListener(this);
        activity = null;
    }

    @Override
    public boolean onActivityMessage(Message message) {
        switch (message.what) {
            case 2025: {
                // Only the current activity acts on 2025, whose obj must be a non-null Boolean.
                // Other controllers return false and let the next handler take it.
                if (activity == AdlibManager.getInstance().getConfig().getCurrentActivity()) {
                    boolean show = (Boolean) message.obj;
                    if (show) {
                        showSpinner();
                    } else {
                        dismissSpinner();
                    }
                    return true;
                }
                break;
            }
            case 2059:
            case 2060: {
                AdStateNotifier.notifyFullScreenAdChanged();
                return true;
            }
            case 2026: {
                // spinner timed out
                if (spinner != null) {
                    // Ignored once the spinner is gone, so a timeout that arrives after dismissal
                    // does nothing.
                    FullScreenAdManager.getInstance().hideSpinner();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Communication interface for client to expose it's behaviors to the controller.
     */
    public interface FullScreenCallback {
        /**
         * Determine if the full screen ad should be shown
         *
         * @return true, if the ad should be shown
         */
        boolean shouldShowFullScreenAd();
    }

    class SpinnerTimeoutTask extends TimerTask {

        @Override
        public void run() {
            final Message timeoutMessage = new Message();
            timeoutMessage.what = 2026;
            // Runs on the Timer thread. sendWhat moves the timeout onto the handler's thread.
            sendWhat(2026);
        }
    }

    class SpinnerDialog extends ProgressDialog {

        private SpinnerTimeoutTask timeoutTask = new SpinnerTimeoutTask();

        /**
         * Constructor.
         *
         * @param context the context
         */
        public SpinnerDialog(Context context) {
            super(context);
        }

        public void showWithTimeout(long timeout) {
            this.show();
            TimerHolder.getTimer().schedule(timeoutTask, timeout);
            AdlibLogger.getInstance().info(AdlibLogger.LogArea.FULLSCREEN, "Showing FSA spinner with timeout: " + timeout);
        }

        public TimerTask getTimeoutTask() {
            return timeoutTask;
        }
    }
}
