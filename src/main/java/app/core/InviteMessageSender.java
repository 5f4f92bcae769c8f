package app.core;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.InboxActivity;
import com.galvidex.textfree.call.activities.base.TFActivity;
import com.galvidex.textfree.call.app.TFApplication;
import com.galvidex.textfree.call.app.TFService;
import com.galvidex.textfree.call.beans.ContactAddressNameOnnetStatus;

import java.util.List;

/**
 * This class is responsible with executing and handing the results of the send invite requests. It works as a
 * singleton.
 */
public class InviteMessageSender extends MessageSender {


    //the single instance of the class
    private static InviteMessageSender instance;
    //the list of contacts to sent invites to
    List<ContactAddressNameOnnetStatus> contacts;
    //the activity that we use to finish it after the request is done
    TFActivity activity;


    static void openInbox(final TFActivity activity) {
        Intent intent = new Intent(activity, InboxActivity.class);
        intent.putExtra("extra_slide", true);
        AppConfig.PurchaseLoggerLocator.startActivity(activity, intent);
    }

    /**
     * Returns a single instance of this class, bound to the given activity.
     *
     * @return a ready to use instance
     */
    public static InviteMessageSender getInstance(final FragmentActivity activity) {
        // Created lazily on first use. Every call rebinds activity, so a running task shows its
        // dialogs on the activity of the most recent caller.
        if (instance == null) {
            instance = new InviteMessageSender();
        }

        DebugChecksBase.check(BuildFlags.debug && activity != null, "Invalid input");
        // The cast throws if the activity is not a TFActivity.
        instance.activity = (TFActivity) activity;
        return instance;

    }

    /**
     * Default constructor that is called from the getInstance() method. Registers the message listeners.
     */
    public InviteMessageSender() {
        // Registers this sender for message ids 0 to 4 on the dispatcher.
        registerListeners();
    }

    @Override
    public void setRecipients(Object recipient) {
        DebugChecksBase.check(BuildFlags.debug && recipient instanceof List, "recipient should be a list of ContactEntry");
        // Unchecked cast: the element types of the list are not verified here.
        contacts = (List<ContactAddressNameOnnetStatus>) recipient;
        DebugChecksBase.check(BuildFlags.debug && contacts != null, "Contact list is null");
    }

    @Override
    public void startSending() {
        // The item is created with conversationId + 1, not the value passed to setContent.
        ConversationItem item = new ConversationItem(TFService.getTFInstance().getProfile().getUserId(), (byte) 1, (byte) 1,
                (byte) 2, messageText, conversationId + 1, null, (byte) 1);

        //run the invite task in a worker thread
        InviteSendTask task = new InviteSendTask(this, item);
        // The task runs on the dispatcher's worker pool, not on the calling thread.
        MessageDispatcher.getInstance().execute(task);
    }

    public static class ErrorDialog extends DialogHelper.MessageDialog {
        public static DialogFragment newErrorDialog(String message, boolean shouldFinish) {
            Bundle args=new Bundle();
            args.putCharSequence("positiveButtonText", TFApplication.getInstance().getString(R.string.button_ok));
            args.putCharSequence("message", message);
            args.putBoolean("should_finish", shouldFinish);

            DialogHelper.MessageDialog md = new ErrorDialog();
            md.setArguments(args);
            return md;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);

            // Set when the dialog is created: true closes the activity, false opens the inbox.
            if (getArguments().getBoolean("should_finish")) {
                //close the current activity
                getActivity().finish();
            } else {
                openInbox((TFActivity) getActivity());
            }
        }
    }

}
