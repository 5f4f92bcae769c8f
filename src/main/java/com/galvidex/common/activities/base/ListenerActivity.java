/*
 * Base activity that receives request results and app-wide messages from EventBus, routes them
 * through its own Handler, and reacts to a small set of message codes: it finishes activities on
 * request, shows a network-error dialog and confirms logout. Results arrive in onRequestCompleted.
 * Results from retryable requests are queued through sendMessage, which records each message in a
 * set so that handleMessage runs only messages this instance queued; other results go straight to
 * onMessage. onMessage handles finish requests itself and sends everything else to onErrorMessage
 * or onSuccessMessage, which subclasses extend. The network-error dialog is built by the
 * overridable getNetworkErrorAlert and kept in a field until it is dismissed.
 */
package com.galvidex.common.activities.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.galvidex.common.app.PingerApplication;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.app.TFService;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import app.core.AlertDialogCompat;
import app.core.AppConfig;
import app.core.AppLogger;
import app.core.Request;
import app.core.DialogHelper;
import app.core.EventBus;
import app.core.MessageDescriptions;
import app.core.RequestCallback;
import app.core.ServerUnreachableView;

public abstract class ListenerActivity extends PingerActivity implements
        RequestCallback, Handler.Callback {

    /**
     * Intent extras read in onCreate. A true KEY_FINISH_ALL makes the new activity ask every other
     * registered activity to finish. KEY_FINISH_EXCLUDE_CLASSES lists fully qualified class names,
     * joined with EXCLUDE_CLASS_SEPARATOR, that are spared.
     */
    public static final String KEY_FINISH_ALL = "finish_all";
    public static final String KEY_FINISH_EXCLUDE_CLASSES = "finish_exclude_class";

    public static final String EXCLUDE_CLASS_SEPARATOR = ",";

    /**
     * Values carried in arg2 of a finish message. With EXCLUDE, the listed classes are spared and
     * all others finish; with INCLUDE, only the listed classes finish.
     */
    public static final int ARG2_ACTIVITY_EXCLUDE = 10;
    public static final int ARG2_ACTIVITY_INCLUDE = 20;

    /**
     * Holds messages which activity gets registered after sending request
     */
    private Set<Message> messages;

    /**
     * Network-error dialog currently shown, or null; onSuccessMessage checks it so a second dialog
     * is not stacked, and NetworkErrorDismissListener resets it to null.
     */
    protected AlertDialogCompat adNetworkError;

    /**
     * Messages are processed here
     */
    public Handler handler;

    /**
     * Set true in onResume and false in onPause, so a network error dialog appears only while the
     * activity is resumed.
     */
    private boolean activityInForeground;

    /**
     * Payload of a finish message: the sender is skipped by its own onMessage, and excludedClasses
     * is matched against each receiver's exact runtime class.
     */
    public static class FinishRequest {
        public Set<Class> excludedClasses;
        public Object sender;

        /**
         * Compares getClass() by equality, so a subclass of a listed class is not counted as
         * contained; excludedClasses must be non-null.
         */
        public boolean containsClassOf(final Activity activity) {
            return excludedClasses.contains(activity.getClass());
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Note: onSuccessMessage will receive all events during activity's
        // lifecycle, not only if the request was sent from this activity.
        // Therefore, we should remove the registration during destroy.
        handler = new Handler(this);
        // The set lets handleMessage pick out the messages this instance queued and process each
        // one once; finish() empties it, so anything still queued is then dropped.
        messages = new HashSet<Message>();
        // 1048: app-wide message used to finish activities
        EventBus.getInstance().register(1048, this);

        // Example: finish_all=true with finish_exclude_class "a.B,c.D" yields two Class objects
        // that are spared; without the exclude extra, finishClasses stays null and no class is
        // spared.
        if (getIntent().getBooleanExtra(KEY_FINISH_ALL, false)) {
            Class[] finishClasses = null;
            if (getIntent().hasExtra(KEY_FINISH_EXCLUDE_CLASSES)) {
                String classes = getIntent().getStringExtra(
                        KEY_FINISH_EXCLUDE_CLASSES);
                String[] splits = classes.split(EXCLUDE_CLASS_SEPARATOR);
                finishClasses = new Class[splits.length];
                for (int i = 0; i < splits.length; i++) {
                    try {
                        finishClasses[i] = Class.forName(splits[i]);
                    } catch (final ClassNotFoundException e) {
                        // A name that cannot be loaded makes onCreate throw instead of skipping
                        // that name.
                        throw new IllegalArgumentException(
                                "Illegal exclude class: " + splits[i]);
                    }
                }
            }
            // If the bus delivers this message back to this instance, onMessage ignores it because
            // sender is this activity.
            finishAllActivitiesExcept(finishClasses);
        }
    }

    private void finishAllActivitiesExcept(final Class[] finishClasses) {
        final FinishRequest request = new FinishRequest();
        request.sender = this;
        request.excludedClasses = new HashSet<Class>();
        // A null array means no exclusions, so every receiver other than the sender finishes.
        if (finishClasses != null) Collections.addAll(request.excludedClasses, finishClasses);

        final Message message = new Message();
        message.what = 1048;
        // EXCLUDE mode, so receivers whose class is in the set are kept.
        message.arg2 = ARG2_ACTIVITY_EXCLUDE;
        message.obj = request;
        EventBus.getInstance().post(message);
    }

    /**
     * @see RequestCallback#onRequestCompleted(Request,Message)
     */
    @Override
    public void onRequestCompleted(final Request request,
                                   final Message message) {
        // Results that arrive after finishing has begun are ignored.
        if (isFinishing() == false) {
            // Requests that allow retry are delivered through the handler
            if (request.allowsRetry()) {
                // Message.obtain(message) copies the result, so a separate message object is
                // queued; it is then run later from handleMessage rather than inline.
                sendMessage(Message.obtain(message));
            } else {
                onMessage(message);
            }

            // Runs in addition to the normal dispatch above. The notice is queued as 1051 with the
            // original result in obj, and onSuccessMessage decides whether a dialog appears.
            if (showNetworkError(request, message)) {
                final Message msg = Message.obtain();
                // 1051: network error notification
                msg.what = 1051;
                msg.obj = message;
                sendMessage(msg);
            }
        }
    }

    /**
     * True only for an IO error on a request whose getBackground() is true; subclasses can
     * override this to widen or suppress the dialog.
     */
    protected boolean showNetworkError(final Request request,
            final Message message) {
        return MessageDescriptions.isIOError(message)
                && request.getBackground();
    }

    public void sendEmptyMessage(final int what) {
        sendEmptyMessage(what, 0);
    }

    protected void sendEmptyMessage(final int what, final long delay) {
        // Message.obtain(handler) returns a pooled message that already targets this activity's
        // handler.
        final Message message = Message.obtain(handler);
        message.what = what;
        sendMessage(message, delay);
    }

    public void sendMessage(final Message message) {
        sendMessage(message, 0);
    }

    /**
     * Messages must go through here to be processed, because handleMessage drops any message that
     * is not recorded in the set. A delay of 0 posts the message immediately; otherwise it runs
     * after delay milliseconds.
     */
    protected void sendMessage(final Message message, final long delay) {
        messages.add(message);
        if (delay == 0) {
            handler.sendMessage(message);
        } else {
            handler.sendMessageDelayed(message, delay);
        }
    }

    @Override
    public void finish() {
        // Clearing the set first makes handleMessage discard messages that are still queued;
        // unregistering stops further bus deliveries.
        messages.clear();
        EventBus.getInstance().unregister(this, true);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Also unregisters here, which covers destruction without finish(), such as a
        // configuration change.
        EventBus.getInstance().unregister(this, true);
        super.onDestroy();
    }

    /**
     * Default success message handling.
     *
     * @param message the message to be processed
     */
    public boolean onSuccessMessage(final Message message) {
        // Returns true only for 1054; 1051 breaks out and returns false, as does every other code.
        switch (message.what) {
            case 1051:
                // A dialog is shown only when none is visible and the activity is resumed;
                // otherwise the notice is dropped, not deferred.
                if (adNetworkError == null || !adNetworkError.isShowing()) {
                    if (activityInForeground) {
                        showNetworkErrorAlert((Message) message.obj);
                    }
                }
                break;

            case 1054:
                final TFService service = TFService.getTFInstance();
                // onLogoutConfirmed runs only while the service reports being logged in, but the
                // message counts as handled either way.
                if (service.isLogged()) {
                    onLogoutConfirmed();
                }
                return true;

            default:
                return false;
        }
        return false;
    }

    /**
     * Called from onSuccessMessage (1054) and from onErrorMessage (1001 with arg1 -6) when the
     * service reports being logged in.
     */
    protected abstract void onLogoutConfirmed();

    public boolean onErrorMessage(final Message message) {
        // Only 1001 with arg1 -6 is handled, using the same logged-in check as onSuccessMessage;
        // every other error returns false.
        switch (message.what) {
            case 1001: {
                switch (message.arg1) {
                case -6:
                    final TFService service = TFService.getTFInstance();
                    if (service.isLogged()) {
                        onLogoutConfirmed();
                    }
                    return true;

                default:
                    return false;
                }
            }

            default:
                return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityInForeground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityInForeground = false;
    }

    public boolean isActivityInForeground() {
        return activityInForeground;
    }

    /**
     * Replaces the field with a new dialog from getNetworkErrorAlert; both listeners keep the
     * result message for their callbacks.
     */
    public void showNetworkErrorAlert(final Message message) {
        adNetworkError = getNetworkErrorAlert(message,
                new NetworkErrorClickListener(message),
                new NetworkErrorDismissListener(message));
        adNetworkError.show();
    }

    /**
     * Dismisses the network error dialog if one exists.
     */
    public void dismissNetworkError() {
        // Leaves the field unchanged; NetworkErrorDismissListener resets it when the dialog
        // reports dismissal.
        if (null != adNetworkError) {
            adNetworkError.dismiss();
        }
    }

    /**
     * Forwards a button click to doOnNetworkErrorClick with the result message the dialog was
     * built for.
     */
    class NetworkErrorClickListener implements DialogInterface.OnClickListener {
        private Message message;

        NetworkErrorClickListener(final Message message) {
            this.message = message;
        }

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            doOnNetworkErrorClick(message);
        }
    }

    /**
     * Does nothing by default; subclasses override it to react to the button.
     */
    public void doOnNetworkErrorClick(final Message message) {

    }

    /**
     * On dismissal, clears the dialog field first, so a later 1051 can show a new dialog, and then
     * calls onNetworkErrorAcknowledged.
     */
    class NetworkErrorDismissListener implements DialogInterface.OnDismissListener {
        private Message message;

        NetworkErrorDismissListener(final Message message) {
            this.message = message;
        }

        @Override
        public void onDismiss(final DialogInterface dialog) {
            adNetworkError = null;
            onNetworkErrorAcknowledged(message);
        }
    }

    /**
     * Exactly one of contentView and networkErrorMessage ends up non-null, depending on the
     * SERVER_UNREACHABLE_SCREEN setting, and the dialog gets a custom view or a plain message to
     * match. The local adNetworkError shadows the field; showNetworkErrorAlert stores the returned
     * dialog.
     */
    protected AlertDialogCompat getNetworkErrorAlert(
            final Message message, final DialogInterface.OnClickListener networkErrorClickListener,
            final DialogInterface.OnDismissListener networkErrorDismissListener) {
        // use the common server unreachable view if enabled
        String networkErrorTitle = null, networkErrorMessage = null;
        TextView contentView = null;
        if (AppConfig.SERVER_UNREACHABLE_SCREEN.isEnabled()) {
            final ServerUnreachableView serverUnreachableView  =
                    new ServerUnreachableView(this);
            networkErrorTitle = serverUnreachableView.getTitle();
            contentView = serverUnreachableView.getView();
        } else {
            networkErrorTitle = PingerApplication.getInstance().getString(
                    R.string.error_server_unreachable_title);
            networkErrorMessage = PingerApplication.getInstance().getString(
                    R.string.error_server_unreachable);
        }
        final AlertDialogCompat adNetworkError = DialogHelper.createAlertDialog(this, null,
                networkErrorTitle,
                getNetworkErrorButtonText(), networkErrorClickListener);
        if (null != contentView) {
            adNetworkError.setView(contentView);
        } else {
            adNetworkError.setMessage(networkErrorMessage);
        }
        adNetworkError.setOnDismissListener(networkErrorDismissListener);
        return adNetworkError;
    }

    /**
     * Handle global app messages. Finish requests are handled here, other
     * messages are passed to onErrorMessage or onSuccessMessage.
     *
     * @param message the message to be processed
     * @return true if the message was a finish request, false otherwise.
     */
    public boolean onMessage(final Message message) {
        // Finish messages return true; all other codes are dispatched and return false, whatever
        // the handlers report.
        switch (message.what) {
            case 1048: {
                switch (message.arg2) {
                case ARG2_ACTIVITY_EXCLUDE:
                case ARG2_ACTIVITY_INCLUDE:
                    // Example: in EXCLUDE mode with this class in the set, exclude and
                    // containsClassOf are both true, so the activity stays; with an empty set they
                    // differ and it finishes. In INCLUDE mode, only listed classes finish.
                    final boolean exclude = message.arg2 == ARG2_ACTIVITY_EXCLUDE;
                    final FinishRequest request = (FinishRequest) message.obj;
                    // The sender never finishes itself through this path.
                    if (request.sender == this) return true;
                    if (exclude != request.containsClassOf(this)) {
                        AppLogger.getInstance().info("Finishing activity: "
                                + toString() + " with filter = "
                                + (exclude ? "exclude" : "include") );
                        this.finish();
                    }
                    return true;
                default:
                    // Any other arg2 finishes the receiver without checking the sender or the
                    // class set.
                    AppLogger.getInstance().info("Finishing activity: "
                            + toString());
                    this.finish();
                    return true;
                }
            }

            default:
                // The return values of onErrorMessage and onSuccessMessage are ignored here.
                if (MessageDescriptions.isError(message)) {
                    onErrorMessage(message);
                } else {
                    onSuccessMessage(message);
                }
                return false;
        }
    }

    @Override
    public boolean handleMessage(final Message message) {
        // Only messages queued by sendMessage since the last finish() are processed, and each is
        // removed from the set as it runs.
        if (isFinishing() == false) {
            if (messages.remove(message)) {
                return onMessage(message);
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * {@link #onRequestCompleted}
     *
     * @param requestMessage is the received message with request
     */
    public void onNetworkErrorAcknowledged(final Message requestMessage) {

    }

    /**
     * Label for the dialog's single button; subclasses can override it.
     */
    protected CharSequence getNetworkErrorButtonText() {
        return PingerApplication.getInstance().getString(R.string.button_ok);
    }
}
