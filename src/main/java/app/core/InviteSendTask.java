package app.core;

import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.util.Pair;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.app.TFService;
import com.galvidex.textfree.call.beans.ContactAddressNameOnnetStatus;

import java.util.Collections;

/** a class that takes care of sending invites and handling the different results */
class InviteSendTask implements Runnable {
    final InviteMessageSender owner;
    //the conversation item
    final ConversationItem message;

    /**
     * @param owner message sender
     * @param conversationItem conversation item containing the data of the invite
     */
    InviteSendTask(InviteMessageSender owner, ConversationItem conversationItem) {
        this.owner = owner;
        message = conversationItem;
    }

    /**
     * Posts the item for display first, then sends one request per contact on the calling thread
     * and tallies each outcome. The dialog is chosen only after the loop ends. The same item
     * object is mutated below after it has been posted.
     */
    public void run() {
        int validCount = 0, invalidCount = 0, blockCount = 0, genericCount = 0;
        owner.postInvite(message);
        // send each invite
        for (ContactAddressNameOnnetStatus entry : owner.contacts) {
            //if reached the exceding limit break
            if (blockCount > 1) {
                // The check at the top of the loop stops it once two sends have returned 413.
                // Later contacts are never attempted, so validCount can no longer equal
                // contacts.size().
                AppLogger.getInstance().info("Exceeded fair use limits for " + 2 + " messages => Quit sending invites!");
                break;
            }

            AppLogger.getInstance().info("Sending invite to: " + entry.getAddress());
            Message msg = (new SendTextMessageRequest(message.getMessageText(), entry.getAddress(),
                    1, message.getAddress(), message.getAddressType(),
                    TFService.getTFInstance().getProfile().getUsername(), Collections.EMPTY_LIST, false, "invite")).execute();

            // handle different error types:
            if (MessageDescriptions.isError(msg)) {
                AppLogger.getInstance().info("Sending invite to address " + entry.getAddress() + " FAILED. Message: " + msg);
                // arg2 carries the error code: 413 counts as a block, 402 as an invalid address,
                // and any other code as generic.
                switch (msg.arg2) {
                    case 413: {
                        blockCount++;
                        break;
                    }
                    case 402: {
                        invalidCount++;
                        break;
                    }
                    default:
                        genericCount++;
                        break;
                }
                // Any single failure marks the shared item with state 4, even if other contacts
                // succeed.
                message.setMessageState((byte) 4);
            } else {
                //if he succesfully sent a message
                AppLogger.getInstance().info("Sending invite to address " + entry.getAddress() + " SUCCESS");
                SendTextMessageRequest.SendResult result = (SendTextMessageRequest.SendResult) msg.obj;
                //the invite counts as valid only when the result lists no messages
                if (result.getMessages().size() == 0) {
                    ++validCount;
                }

                //track analytics message for sent invites
                AnalyticsHelper.LifecycleEvents.trackMessages(Collections.singletonList(Pair.create(message, ContactAddressInfo.onPinger(entry.getOnnetStatus()))), false);

            }
            // This runs for both branches and only logs; it does not affect the counters.
            if (msg.obj instanceof ApiErrorInfo) {
                ApiErrorInfo errorInfo = (ApiErrorInfo) msg.obj;
                AppLogger.getInstance().info("Sending invite to address " + entry.getAddress() + " SYSTEM ERROR:" + errorInfo.getSysError() + ", msg: " + errorInfo.getUserMessage());
            }
        }
        // Nothing is posted or shown once the activity is finishing, because the dialogs need its
        // fragment manager.
        if (!owner.activity.isFinishing()) {

            if (owner.callback != null) {
                if (validCount > 0) {
                    // State 2 replaces the failure state only when the callback exists and at
                    // least one invite counted as valid.
                    message.setMessageState((byte) 2);
                }
                // showProgress(true) posts message id 2, which turns the loading state on.
                owner.showProgress(true);
                owner.postMessageState(message);
            }


            // build a dialog with the correct message and handle back button depending on the success of the action
            if (validCount == owner.contacts.size()) {
                // Branch order decides the dialog. An empty contact list gives 0 == 0 and shows
                // success. With 5 contacts, 3 valid and 2 generic, the warning dialog is shown
                // with 5 and 3.
                DialogFragment dialog = DialogHelper.newMessageDialog(owner.activity.getString(R.string.invite_successfully_sent), null);
                DialogHelper.showDialog(owner.activity.getSupportFragmentManager(), dialog, "successfully_invited");
                //if all numbers are invalid, we show this message and we pop the activity from stack
            } else if (invalidCount == owner.contacts.size()) {
                //create a flag in the item state
                message.setMessageState((byte) 4);
                owner.postMessageState(message);

                // Passing true makes the dialog finish the activity on dismiss instead of opening
                // the inbox.
                DialogFragment dialog = InviteMessageSender.ErrorDialog.newErrorDialog(owner.activity.getString(R.string.error_mass_invite_only_invalid_addresses), true);
                DialogHelper.showDialog(owner.activity.getSupportFragmentManager(), dialog, null);
            } else if (invalidCount > 0) {
                DialogFragment dialog = InviteMessageSender.ErrorDialog.newErrorDialog(owner.activity.getString(R.string.error_mass_invite_some_valid_some_invalid_addresses), false);
                DialogHelper.showDialog(owner.activity.getSupportFragmentManager(), dialog, null);
            } else if (blockCount > 0) {
                DialogFragment dialog = InviteMessageSender.ErrorDialog.newErrorDialog(owner.activity.getString(R.string.error_mass_invite_block_limit, owner.activity.getString(R.string.brand_name)), false);
                DialogHelper.showDialog(owner.activity.getSupportFragmentManager(), dialog, null);
            } else if (validCount > 0) {
                DialogFragment dialog = InviteMessageSender.ErrorDialog.newErrorDialog(owner.activity.getString(R.string.error_mass_invite_warning_limit, owner.contacts.size(), validCount, owner.activity.getString(R.string.brand_name)), false);
                DialogHelper.showDialog(owner.activity.getSupportFragmentManager(), dialog, null);

            } else {
                AppLogger.getInstance().info("Generic error!! Bad stuff happened");
                //only generic errors are expected to land here
                Preconditions2.check(BuildFlags.debug && genericCount > 0, "landed here with no generic errors???");


                //return to inbox
                InviteMessageSender.openInbox(owner.activity);
            }
        }
    }
}
