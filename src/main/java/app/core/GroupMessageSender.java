/*
 * Shared sender for group messages: getInstance reuses one instance and swaps in the latest
 * activity on every call. setRecipients picks one of two modes. A Pair of number and id targets an
 * existing group; a member list asks for a new group. Each mode clears the other mode's fields.
 * startSending queues a GroupSendRunnable on the message dispatcher, which reads these package
 * fields directly when it runs.
 */
package app.core;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Pair;

import com.galvidex.textfree.call.app.TFService;
import com.galvidex.textfree.call.beans.ContactAddressAndName;

import java.util.List;

public class GroupMessageSender extends MessageSender {

    private static GroupMessageSender instance;

    String groupPhoneNumber;
    long groupId;
    List<ContactAddressAndName> groupMembers;
    FragmentActivity activity;

    public static GroupMessageSender getInstance(FragmentActivity activity) {
        if (instance == null) {
            instance = new GroupMessageSender();
        }
        DebugChecksBase.check(BuildFlags.DEBUG && activity != null, "Invalid activity");
        // The activity is replaced on each call, so a runnable already queued but not yet run uses
        // whichever activity was set last.
        instance.activity = activity;
        return instance;
    }

    public GroupMessageSender() {
        registerListeners();
    }

    @Override
    public void setRecipients(Object recipients) {
        if (recipients instanceof Pair) {
            Pair groupIdentifier = (Pair) recipients;
            groupPhoneNumber = (String) groupIdentifier.first;
            // The Pair's second element must be a Long; any other type throws ClassCastException
            // here.
            groupId = (Long) groupIdentifier.second;
            groupMembers = null;

            DebugChecksBase.check(BuildFlags.DEBUG && !TextUtils.isEmpty(groupPhoneNumber), "groupPhoneNumber is empty or null");
            DebugChecksBase.check(BuildFlags.DEBUG && groupId > 0, "groupId is invalid: " + groupId);
        } else if (recipients instanceof List) {
            groupPhoneNumber = null;
            // GroupSendRunnable chooses between creating a group and sending to an existing one by
            // checking groupPhoneNumber, not this id; -1 stays until the created group's id is
            // read from the database.
            groupId = -1;
            groupMembers = (List<ContactAddressAndName>) recipients;

            DebugChecksBase.check(BuildFlags.DEBUG && groupMembers != null && groupMembers.size() > 0, "groupMembers is empty or null");
        } else {
            DebugChecksBase.check(BuildFlags.DEBUG, "recipient is invalid");
        }
    }

    @Override
    public void startSending() {
        GroupSendRunnable groupSendRunnable = new GroupSendRunnable(this);
        MessageDispatcher.getInstance().execute(groupSendRunnable);
    }

    List<ContactAddressAndName> removeSelf(List<ContactAddressAndName> groupMembers) {
        // List.remove matches by equals against a "+"-prefixed own number and full name. The list
        // passed in is itself modified and returned, not a copy.
        groupMembers.remove(new ContactAddressAndName("+" + TFService.getTFInstance().getProfile().getPingerNumber(),
                TFService.getTFInstance().getProfile().getFullName()));
        return groupMembers;
    }
}
