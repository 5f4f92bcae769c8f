/*
 * Requests full screen ads after a finished call and covers their loading with a spinner dialog
 * that has a timeout. Message 2038 carries a Call, which isAdEligible checks before requestAdList
 * adjusts the tapjoy tag and asks AdLoader for ads. showSpinner runs from onResume when no ad is
 * loaded, or on message 6025. It registers this activity as the loader's listener and starts
 * loading. onAdReady, onAdFailed or onDestroy take the spinner down. If the timeout fires first,
 * TimeoutTask sends 6026, and handleMessage asks the loader to refresh while the spinner still
 * exists.
 */
package com.galvidex.ppa.activities.base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.galvidex.common.activities.base.ListenerActivity;
import com.galvidex.common.app.PingerApplication;
import com.galvidex.ppa.R;

import java.util.TimerTask;
import java.util.logging.Level;

import unnamed.AdListener;
import unnamed.AdLifecycle;
import unnamed.AdLoader;
import unnamed.AppContext;
import unnamed.AppLifecycle;
import unnamed.CallState;
import unnamed.Call;
import unnamed.NumberManager;
import app.core.ProgressController;
import unnamed.TimerPool;

/**
 * Activity that requests full screen ads after a terminated call and shows a spinner while they load.
 */
public class TFFullScreenAdActivity extends ListenerActivity implements AdListener {

    /**
     * Non-null only while a spinner started by showSpinner is live. showSpinner checks it, so a
     * second spinner, listener registration and load are not started.
     */
    private SpinnerDialog spinner;

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);

        AppLifecycle.getInstance().register(this);
    }

    @Override
    public void onAdReady() {
        dismissSpinner();
    }

    @Override
    public void onAdFailed() {
        dismissSpinner();
    }

    /**
     * Finishes the Spinner
     */
    private void dismissSpinner() {
        if (spinner != null) {
            if (spinner.isShowing()) {
                AppContext.getInstance().log(Level.INFO, "FSA Spinner dismissed " +  this.getClass());
            }
            // Dismisses even when the dialog is not showing. The timeout task is cancelled so no
            // 6026 arrives after the spinner is gone, and the field is cleared so showSpinner can
            // create a fresh one.
            spinner.dismiss();
            spinner.getTimeoutTask().cancel();
            spinner = null;
        }
    }

    protected boolean shouldShowSpinner() {
        return true;
    }

    /**
     * Requests the full screen ads if the given call allows it.
     *
     * @param call Call object to be processed.
     */
    public void onAdFetched(Call call) {
        if (isAdEligible(call)) {
            requestAdList();
        }
    }

    /**
     * Checks whether the current Call allows ad impression.
     *
     * @param call the call object
     * @return true if the call is valid (based on criteria) in order to show ad.
     */
    public boolean isAdEligible(final Call call) {
        if (call == null) {
            return false;
        }

        AppContext.getInstance().log(Level.INFO, "FSA fetch full screen ad: duration: " + call.getCallInfo().getCallDurationSeconds() + ", state: "
                                                           + CallState.TERMINATED.getName() + ", is background: " + PingerApplication.getInstance().isInBackground() + ", is free: " + call.isFree());

        // All four conditions must hold. For example, a 30 second free call in TERMINATED state
        // with the app in foreground qualifies. A zero-second call, or one ending while the app is
        // in background, does not.
        return call.getCallInfo().getCallDurationSeconds() > 0 && call.getState() == CallState.TERMINATED
                   && !PingerApplication.getInstance().isInBackground() && call.isFree();
    }

    /**
     * Requests the full screen ad list.
     */
    protected void requestAdList() {

        // based on current pinger number type, we will omit or request Tapjoy ads.
        if (NumberManager.getInstance().getNumberType() == NumberManager.NumberType.SYM) {
            // SYM numbers drop the tapjoy tag. Other number types add it once, and the contains
            // check keeps a duplicate out of the tag collection.
            AppContext.getInstance().getTags().remove("tapjoy");
        } else if (!AppContext.getInstance().getTags().contains("tapjoy")) {
            AppContext.getInstance().getTags().add("tapjoy");
        }

        // Marks the show_fs_ad extra on this activity's intent as false before ads are requested.
        getIntent().putExtra("show_fs_ad", false);

        AdLoader.getInstance().requestAds();

        AppContext.getInstance().log(Level.INFO, "Get full screen ad list! " + this.getClass());
    }

    class TimeoutTask extends TimerTask {
        @Override
        public void run() {
            Message msg = new Message();
            msg.what = 6026;
            // Posts message 6026 to this activity, where handleMessage answers it with an ad
            // refresh if the spinner still exists.
            sendEmptyMessage(6026);
        }
    }

    public void showSpinner() {
        if (shouldShowSpinner() && spinner == null) {
            spinner = new SpinnerDialog(this);
            spinner.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            spinner.setMessage(getResources().getString(R.string.load_fs_ad));
            spinner.setCancelable(false);
            // Shows the dialog and schedules its timeout task in one step, using the spinner
            // timeout from AppContext.
            spinner.showWithTimeout(AppContext.getInstance().getSpinnerTimeout());

            // This registration is what lets onAdReady or onAdFailed dismiss the spinner.
            AdLoader.getInstance().addListener(this);
            AdLoader.getInstance().setContext(this);
            AdLoader.getInstance().load();

            AppContext.getInstance().log(Level.INFO, "Display Spinner! " + this.getClass());
            
            ProgressController.getInstance().setVisible(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AppLifecycle.getInstance().isForeground()) {
            AdLifecycle.resume(this);
        }

        // Each resume without a loaded ad calls showSpinner, which does nothing if a spinner
        // already exists.
        if (!AdLoader.getInstance().isLoaded()) {
            showSpinner();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (AppLifecycle.getInstance().isForeground()) {
            AdLifecycle.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissSpinner();
    }

    class SpinnerDialog extends ProgressDialog {

        private TimeoutTask timeoutTask = new TimeoutTask();

        public SpinnerDialog(Context context) {
            super(context);
        }

        public void showWithTimeout(final long timeout) {
            show();
            TimerPool.getInstance().schedule(timeoutTask, timeout);

            AppContext.getInstance().log(Level.INFO, "Showing FSA spinner with timeout: " + timeout);

        }

        public TimerTask getTimeoutTask() {
            return timeoutTask;
        }
    }

    @Override
    protected void configure() {
    }

    @Override
    protected boolean shouldShowTitle() {
        return false;
    }

    @Override
    protected Dialog createProgressDialog() {
        return null;
    }

    @Override
    protected boolean shouldShowCloseButton() {
        return false;
    }

    @Override
    public boolean processAdMessage(final Message msg) {
        switch (msg.what) {
            case 2038:
                onAdFetched((Call) msg.obj);
                return true;

            case 2128:
            case 2129:
                // Messages 2128 and 2129 refresh ads only while the app is in foreground, yet
                // count as handled either way.
                if (AppLifecycle.getInstance().isForeground()) {
                    AdLifecycle.refresh();
                }
                return true;

            case 6025:
                showSpinner();
                return true;

            default:
                return super.processAdMessage(msg);
        }
    }

    @Override
    public boolean handleMessage(final Message msg) {
        switch (msg.what) {

            case 6026:
                // A timeout that arrives after the spinner was dismissed does nothing.
                if (spinner != null) {
                    AdLoader.getInstance().refresh();
                }
                break;
        }
        return super.handleMessage(msg);
    }
}
