package app.core;

import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.galvidex.ppa.R;

import java.io.File;
import java.util.logging.Level;

/**
 * Abstract sender for single or group message
 *
 */
public abstract class MessageSender implements DispatcherMessageListener {

    /**
     * Captured once at construction, and all of this sender's posts go through it.
     */
    protected MessageDispatcher.MessageHandler handler;
    //the callback used to notify the creator about different event on the receiving side
    protected SenderCallback callback;
    //the timestamp when a message was created
    protected long timestamp;
    //the message text
    protected String messageText;
    //the uri for the picture attached
    protected String pictureUri;
    //the id of the conversation in wich this message will be saved
    protected long conversationId;

    protected MessageSender() {
        this.handler = MessageDispatcher.getUiHandler();
    }

    public abstract void setRecipients(Object recipient);

    public void setContent(String text, String pictureUri, long creationTime, long conversationId) {
        DebugChecksBase.check(BuildFlags.debug && (!TextUtils.isEmpty(text)) || !TextUtils.isEmpty(pictureUri), "Message and picture is empty or null");
        timestamp = creationTime;
        messageText = text;
        this.pictureUri = pictureUri;
        this.conversationId = conversationId;
    }

    public abstract void startSending();

    protected void registerListeners() {
        // These ids match what publish (0), showProgress (1/2), postInvite (3) and
        // postMessageState (4) post. Dispatch is by id only, so every registered sender receives
        // every other sender's posts.
        MessageDispatcher.getInstance().addListener(1, this);
        MessageDispatcher.getInstance().addListener(0, this);
        MessageDispatcher.getInstance().addListener(2, this);
        MessageDispatcher.getInstance().addListener(3, this);
        MessageDispatcher.getInstance().addListener(4, this);
    }

    /**
     * prefixes the picture uri with the "FILE" scheme.
     *
     * @param pictureUri a valid picture uri
     * @return the fixed picture uri
     */
    protected String toFileUri(String pictureUri) {
        return TextUtils.isEmpty(pictureUri) ? null : pictureUri.startsWith("file") ? pictureUri : "file://" + pictureUri;
    }

    /**
     * Shows an error dialog if the picture file doesn't exist.
     *
     * @return false if a picture path is given but the file is missing
     */
    protected boolean checkPictureExists(FragmentActivity activity, String pictureUri) {
        // An empty or null path counts as present and returns true.
        if (!TextUtils.isEmpty(pictureUri) && !new File(pictureUri).exists()) {
            DialogFragment dialog = DialogHelper.newTitledDialog(activity, R.string.picture_not_found, -1);
            DialogHelper.showDialog(activity.getSupportFragmentManager(), dialog, null);
            return false;
        }
        return true;
    }

    /**
     * Register a callback used to notify the creator about different events that occured in the process of
     * sending the single message.
     *
     * @param callback a valid callback object
     */
    public void setCallback(SenderCallback callback) {
        this.callback = callback;
    }

    //handle messages posted back to the UI thread
    public void onMessage(Message msg) {
        // Every id handled here must carry a ConversationItem or null. showProgress posts null.
        ConversationItem item = (ConversationItem) msg.obj;
        switch (msg.what) {
            case 0: {
                //turn on the loading state
                if (callback != null) {
                    // The loading state turns on even when no item is attached.
                    callback.onLoading(true);
                    if (item != null) {
                        //notify the creator of the object that it needs to close itself
                        callback.onFinish();
                        //notify the creator to publish the conversation item
                        callback.onPublish(item);
                        AppLogger.getInstance().log(Level.INFO, "Publish message sent");
                    }
                }
                break;
            }
            case 1: {
                setLoading(false);
                break;
            }

            case 2: {
                setLoading(true);
                break;
            }
            case 3: {

                // Order is publish, then loading off, then finish.
                if (callback != null && item != null) {
                    //dispatch the message to be published
                    callback.onPublish(item);
                    //turn off the loading dialog
                    callback.onLoading(false);
                    //call third party listeners to close the message
                    callback.onFinish();

                    AppLogger.getInstance().log(Level.INFO, "Publish invite message sent");
                }
                break;
            }
            case 4: {
                if (callback != null && item != null) {
                    // The state is read when the message is handled, not when it was posted. The
                    // worker may have changed the shared item in between.
                    callback.onStateChange(item.getMessageState());
                }
                break;
            }
            default:
                //ignore
                break;

        }
    }

    /**
     * set the loading state on the third party listeners
     *
     * @param visible whether the loading state is on
     */
    public void setLoading(boolean visible) {
        if (callback != null) {
            callback.onLoading(visible);
        }
    }

    /**
     * Posts the item to be published on the UI thread.
     */
    public void publish(ConversationItem item) {
        Message msg = Message.obtain();
        msg.what = 0;
        msg.obj = item;
        handler.sendMessage(msg);
    }

    /**
     * used to notify the outside objects whether the loading progress is visible.
     */
    public void showProgress(boolean visible) {

        Message msg = Message.obtain();
        msg.what = visible ? 2 : 1;
        handler.sendMessage(msg);
    }

    public void handleError(Message msg, FragmentActivity activity) {

        // Keyed on the request id in msg.what. Ids other than these two are ignored.
        switch (msg.what) {
            case 2158: {
                DialogFragment dialog = DialogHelper.newMessageDialog(activity.getString(R.string.group_create_error), null);
                DialogHelper.showDialog(activity.getSupportFragmentManager(), dialog, "group_create_error_dialog");
                break;
            }
            case 2162:
                AppConfig.ContentValuesHelper.handleError(activity, msg);
                break;
            default:
                //ignore
                break;

        }
    }

    /**
     * Posts the invite message to be published on the UI thread.
     */
    public void postInvite(ConversationItem invite) {
        Message msg = Message.obtain();
        msg.what = 3;
        msg.obj = invite;
        handler.sendMessage(msg);
    }

    /**
     * Posts the message state of the item to the UI thread.
     */
    public void postMessageState(ConversationItem invite) {
        Message msg = Message.obtain();
        msg.what = 4;
        msg.obj = invite;
        handler.sendMessage(msg);
    }

    /**
     * a listener responsible with notifying the creator of the message about different events
     * in it's lifecycle
     */
    public static interface SenderCallback {

        /**
         * used to notify the client that the sending process has finished. Message is sent and the
         * screen can be closed
         */
        public void onFinish();

        /**
         * Notify the creator that the screen is loading
         *
         * @param visible whether the loading state is on
         */
        public void onLoading(boolean visible);

        /**
         * Notify the creator to display the message to the user.
         *
         * @param message the item to publish
         */
        public void onPublish(ConversationItem message);

        /**
         * Notify the creator that the message state changed.
         */
        public void onStateChange(int newState);
    }
}
