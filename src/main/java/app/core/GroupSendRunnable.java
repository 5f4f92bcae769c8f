/*
 * Runs one group send on the message dispatcher. If the sender has no group number yet, it shows a
 * sending dialog and asks the server to create a group. It stores the new number as an address to
 * get a local id, then asks the server to add the members other than the user. It then builds one
 * outgoing ConversationItem for the group, publishes and stores it, and starts the video or the
 * general communications service. The dialog is removed on the failure paths of group creation and
 * at the end.
 */
package app.core;

import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.messages.PingerCommunicationsService;
import com.galvidex.textfree.call.messages.PingerVideoCommunicationService;

import java.util.Collections;
import java.util.List;

class GroupSendRunnable implements Runnable {

    final GroupMessageSender owner;

    GroupSendRunnable(GroupMessageSender owner) {
        this.owner = owner;
    }

    @Override
    public void run() {

        owner.showProgress(false);

        // if group phone number is null, we need to get one from the server
        if (TextUtils.isEmpty(owner.groupPhoneNumber)) {
            DialogHelper.showDialog(owner.activity.getSupportFragmentManager(), DialogHelper.newMessageDialogFromResource(owner.activity, R.string.sending), "sending_dialog");
        }

        if (TextUtils.isEmpty(owner.groupPhoneNumber)) {
            // ask server to create group

            CreateGroupRequest createRequest = new CreateGroupRequest();
            createRequest.setEventBus(EventBus.getInstance());
            createRequest.setSilent(false);
            Message msg = createRequest.execute();
            // On an I/O error, the failed message is wrapped as obj of a 1051 message posted on
            // the event bus, and progress is restored. An arg1 of -6 goes to handleError; any
            // other error only closes the dialog.
            if (MessageDescriptions.isError(msg)) {
                DialogHelper.removeDialog(owner.activity.getSupportFragmentManager(), "sending_dialog");
                if (MessageDescriptions.isIOError(msg)) {
                    Message publishMsg = Message.obtain();
                    publishMsg.what = 1051;
                    publishMsg.obj = msg;
                    EventBus.getInstance().post(publishMsg);
                    owner.showProgress(true);
                } else if (msg.arg1 == -6) {
                    owner.handleError(msg, owner.activity);
                }
                return;
            }
            CreateGroupRequest.GroupCreateResult groupCreateResult = (CreateGroupRequest.GroupCreateResult) msg.obj;
            owner.groupPhoneNumber = groupCreateResult.getGroupPhoneNumber();
            // store group phone number in DB as address
            Pair<String, Byte> groupPair = Pair.create(owner.groupPhoneNumber, Byte.valueOf((byte) 1));
            // The address row is written first because getGroupIdByAddress reads the new group's
            // local id back from it.
            ContactDataAccess.insertAddress(groupPair);
            // get ID from DB
            owner.groupId = ContactDataAccess.getGroupIdByAddress(owner.groupPhoneNumber);

            // ask server to add the members to the group
            AddGroupMembersRequest addRequest = new AddGroupMembersRequest(owner.groupId, owner.groupPhoneNumber, owner.removeSelf(owner.groupMembers), true);
            addRequest.setEventBus(EventBus.getInstance());
            Message addMsg = addRequest.execute();
            // fail on error or when the result list is empty
            if (MessageDescriptions.isError(addMsg) || ((AddGroupMembersRequest.AddMembersResult) addMsg.obj).getUnmatched().size() == 0) {
                DialogHelper.removeDialog(owner.activity.getSupportFragmentManager(), "sending_dialog");
                owner.handleError(addMsg, owner.activity);
                return;
            }
            owner.handleError(addMsg, owner.activity);
        }

        // check that file still exists
        if (!owner.checkPictureExists(owner.activity, owner.pictureUri)) return;

        // With no attachment isVideo is false; the flag sets the media type byte (6 for video, 1
        // otherwise) and decides which service is started below.
        boolean isVideo = !TextUtils.isEmpty(owner.pictureUri) && AppConfig.FileUtils.isVideo(owner.pictureUri);

        // Takes owner.conversationId + 1 as is; unlike SendTextRunnable, it does not compare that
        // value with the current time.
        final ConversationItem item = new ConversationItem(
                owner.groupId,
                owner.groupPhoneNumber,
                (byte) 1,
                null,
                (byte) 2,
                owner.messageText,
                (byte) 1,
                owner.conversationId + 1,
                0L,
                false,
                owner.toFileUri(owner.pictureUri),
                (byte) (isVideo ? 6 : 1),
                (byte) 1,
                (byte) 5
        );

        // force the item into the existing thread
        if (owner.timestamp > 0) {
            ContactDataAccess.updateConversationAddresses(owner.timestamp, null, null);
            item.setThreadId(owner.timestamp);
        }

        // The item is published before it is written to the database, so listeners see it before
        // the insert.
        owner.publish(item);

        // record in db as outbound item; observers will auto-update UI
        List<ConversationItem> outgoingItems = Collections.singletonList(item);
        ContactDataAccess.insertConversationItems(outgoingItems, false);

        if (isVideo) {
            PingerVideoCommunicationService.startSendingVideoCommunications(owner.activity);
        } else {
            PingerCommunicationsService.startSendCommunications(owner.activity);
        }

        // clean up dialog UI
        DialogHelper.removeDialog(owner.activity.getSupportFragmentManager(), "sending_dialog");
    }


}
