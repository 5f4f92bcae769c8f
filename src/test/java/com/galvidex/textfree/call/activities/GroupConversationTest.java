package com.galvidex.textfree.call.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import app.core.AddGroupMembersRequest;
import app.core.AlertDialogCompat;
import app.core.AppConfig;
import app.core.ContactDataAccess;
import app.core.CreateGroupRequest;
import app.core.GetGroupsRequest;
import app.core.RemoveGroupMemberRequest;
import app.core.RequestCallback;
import app.core.SendTextMessageRequest;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.beans.ContactAddressAndName;
import com.galvidex.textfree.call.messages.AppOnServer;
import com.galvidex.textfree.call.messages.PingerCommunicationsService;
import com.galvidex.textfree.call.messages.ServerAccount;
import com.galvidex.textfree.call.ui.SwipeOptionsContainerView.SwipeOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * M3: a first message to several people from a conversation of members creates the group on the server,
 * adds the members and stores the message in the group's thread, which the conversation then shows and sends to;
 * its inbox row opens it again, and its row options leave the group and delete its texts; a member who leaves no
 * longer has it.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GroupConversationTest {

    @Rule
    public final AppOnServer session = new AppOnServer();

    private static List<String> groups() {
        Message listed = new GetGroupsRequest().execute();
        assertEquals(String.valueOf(listed.obj), 0, listed.arg1);
        return ((GetGroupsRequest.GroupListResult) listed.obj).getGroups();
    }

    /** Runs the main looper until the condition holds (at most 15 s). */
    private static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.call());
    }

    @Test
    public void firstGroupMessageCreatesTheGroupAndAMemberCanLeave() throws Exception {
        ServerAccount bob = ServerAccount.create("Bob", "415");
        ServerAccount cat = ServerAccount.create("Cat", "646");
        ServerAccount.create("Ann", "212");
        Application app = RuntimeEnvironment.getApplication();
        List<ContactAddressAndName> members = Arrays.asList(new ContactAddressAndName("+" + bob.number, bob.name),
                new ContactAddressAndName("+" + cat.number, cat.name));
        Intent open = AppConfig.PurchaseLoggerLocator.createGroupIntent(app, false, null, -1L, null, null,
                "Bob, Cat", members, -1L, null, null, true);
        ConversationActivity activity = session.opened(Robolectric.buildActivity(ConversationActivity.class, open).setup()).get();

        // the screen takes on the group the first text created: the second goes to it and both are listed
        for (String text : Arrays.asList("Hello both", "Again")) {
            ((EditText) activity.findViewById(R.id.et_message)).setText(text);
            activity.findViewById(R.id.iv_send).performClick();
            ServerAccount.runService(PingerCommunicationsService.class,
                    ServerAccount.awaitService(PingerCommunicationsService.class, PingerCommunicationsService.ACTION_SEND));
        }
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_conversation);
        SignedInBackend.await("both rows laid out", () -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2
                && !list.hasPendingAdapterUpdates() && !list.isLayoutRequested() && !list.isAnimating());
        // a text's bubble covers it
        AppOnServer.covers(list.getChildAt(0).findViewById(R.id.item_mask), list.getChildAt(0).findViewById(R.id.item_text));

        List<String> groups = groups();
        assertEquals(1, groups.size());
        String groupNumber = groups.get(0);
        // stored as sent items (state 2) of the group's number and local group
        Cursor sent = ContactDataAccess.queryByMessageStates((byte) 1, new byte[]{2});
        long groupId = -1;
        List<String> texts = new ArrayList<String>();
        try {
            while (sent.moveToNext()) {
                texts.add(sent.getString(sent.getColumnIndexOrThrow("message_text")));
                assertEquals("+" + groupNumber.replace("+", ""), sent.getString(sent.getColumnIndexOrThrow("address")));
                assertTrue(groupId < 0 || groupId == sent.getLong(sent.getColumnIndexOrThrow("group_local_id")));
                groupId = sent.getLong(sent.getColumnIndexOrThrow("group_local_id"));
            }
            assertEquals(new HashSet<String>(Arrays.asList("Hello both", "Again")), new HashSet<String>(texts));
            assertEquals(2, texts.size());
            assertTrue(groupId > 0);
        } finally {
            sent.close();
        }

        // its inbox row opens the group's conversation, which lists both texts
        InboxActivity inbox = session.opened(Robolectric.buildActivity(InboxActivity.class,
                new Intent(app, InboxActivity.class)).setup()).get();
        RecyclerView rows = (RecyclerView) inbox.findViewById(R.id.inbox_recycler_view);
        until(() -> rows.getChildCount() == 1);
        AppOnServer.tap(rows, rows.getChildAt(0));
        Intent row = shadowOf(inbox).getNextStartedActivity();
        while (!ConversationActivity.class.getName().equals(row.getComponent().getClassName())) {
            row = shadowOf(inbox).getNextStartedActivity();
        }
        ConversationActivity fromRow = session.opened(Robolectric.buildActivity(ConversationActivity.class, row).setup()).get();
        RecyclerView opened = (RecyclerView) fromRow.findViewById(R.id.rv_conversation);
        until(() -> opened.getAdapter().getItemCount() == 2);
        // titled as its row reads
        assertEquals(((TextView) rows.getChildAt(0).findViewById(R.id.profile_name)).getText().toString(),
                String.valueOf(fromRow.getSupportActionBar().getTitle()));

        // the row's "leave group", confirmed, takes Ann out of it; its "delete" takes the row off, the texts marked
        // deleted (sync state 4); the update the app then runs tells the server and, once it took them, removes them
        AppOnServer.option(rows.getChildAt(0), SwipeOption.LEAVE_GROUP).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialogCompat) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> groups().isEmpty());
        AppOnServer.option(rows.getChildAt(0), SwipeOption.DELETE).performClick();
        until(() -> rows.getChildCount() == 0);
        ServerAccount.runService(PingerCommunicationsService.class,
                ServerAccount.awaitService(PingerCommunicationsService.class, PingerCommunicationsService.ACTION_UPDATE));
        sent = ContactDataAccess.queryBySyncState((byte) 1, (byte) 4, true);
        assertEquals(0, sent.getCount());
        sent.close();

        bob.signIn();
        assertEquals(groups, groups());
        Message left = new RemoveGroupMemberRequest(groupId, groupNumber).execute();
        assertEquals(String.valueOf(left.obj), 0, left.arg1);
        assertTrue(groups().isEmpty());
        cat.signIn();
        assertEquals(1, groups().size());
    }

    /**
     * A text Bob sends to the group, fetched by Ann's next sync, is notified; the notification opens the group's
     * conversation titled by the names shown for its members (the server's list, Ann too; none is a contact: their
     * numbers). Bob's text comes after a restart with Ann stored, whose groups and members lookups keep the one local
     * group and its members: it joins Ann's text there and the inbox has one row. Kept apart from the test above: the
     * syncs change its sent texts' states.
     */
    @Test
    public void groupTextFromAMemberIsNotifiedAndOpensTheGroupTitledByItsMembers() throws Exception {
        ServerAccount bob = ServerAccount.create("Bob", "415");
        ServerAccount cat = ServerAccount.create("Cat", "646");
        ServerAccount ann = ServerAccount.create("Ann", "212");
        Application app = RuntimeEnvironment.getApplication();
        Intent open = AppConfig.PurchaseLoggerLocator.createGroupIntent(app, false, null, -1L, null, null, "Bob, Cat",
                Arrays.asList(new ContactAddressAndName("+" + bob.number, bob.name),
                        new ContactAddressAndName("+" + cat.number, cat.name)), -1L, null, null, true);
        ConversationActivity activity = session.opened(Robolectric.buildActivity(ConversationActivity.class, open).setup()).get();
        ((EditText) activity.findViewById(R.id.et_message)).setText("Hello both");
        activity.findViewById(R.id.iv_send).performClick();
        ServerAccount.runService(PingerCommunicationsService.class,
                ServerAccount.awaitService(PingerCommunicationsService.class, PingerCommunicationsService.ACTION_SEND));
        Cursor sent = ContactDataAccess.queryByMessageStates((byte) 1, new byte[]{2});
        assertTrue(sent.moveToFirst());
        String group = sent.getString(sent.getColumnIndexOrThrow("address"));
        sent.close();

        // a sync notifies what it fetches once an earlier sync has run
        sync(app);
        RecyclerView rows = (RecyclerView) session.restart().findViewById(R.id.inbox_recycler_view);
        ConversationActivity tapped = notifiedToAnn(app, "Me too", group, bob, ann, cat);
        RecyclerView texts = (RecyclerView) tapped.findViewById(R.id.rv_conversation);
        until(() -> texts.getAdapter().getItemCount() == 2 && rows.getChildCount() == 1);
        // each member is stored once, though several members lookups answered with them
        assertEquals(3, ContactDataAccess.getGroupAddressPairs(
                Collections.singletonList(ContactDataAccess.getGroupIdByAddress(group))).size());
    }

    /**
     * A group Bob made with Ann and Cat is new to Ann's app: the sync that fetches its first text asks the server for
     * its members before notifying, so the notification opens the group's conversation titled by them.
     */
    @Test
    public void firstTextOfAGroupNewToTheAppIsNotifiedWithItsMembers() throws Exception {
        ServerAccount cat = ServerAccount.create("Cat", "646");
        ServerAccount ann = ServerAccount.create("Ann", "212");
        ServerAccount bob = ServerAccount.create("Bob", "415");
        Application app = RuntimeEnvironment.getApplication();
        RequestCallback none = (req, msg) -> { };
        CreateGroupRequest create = new CreateGroupRequest();
        create.setListener(none);
        Message made = create.execute();
        assertEquals(String.valueOf(made.obj), 0, made.arg1);
        String group = ((CreateGroupRequest.GroupCreateResult) made.obj).getGroupPhoneNumber();
        AddGroupMembersRequest add = new AddGroupMembersRequest(-1L, group, Arrays.asList(
                new ContactAddressAndName("+" + ann.number, ann.name), new ContactAddressAndName("+" + cat.number, cat.name)), false);
        add.setListener(none);
        assertEquals(0, add.execute().arg1);
        ann.signIn();
        sync(app);
        notifiedToAnn(app, "Hi all", group, bob, ann, cat);
    }

    /** The app's sync of communications, as a push or the poll starts it. */
    private static void sync(Application app) throws Exception {
        PingerCommunicationsService.startGetCommunications(app, false);
        ServerAccount.runService(PingerCommunicationsService.class,
                ServerAccount.awaitService(PingerCommunicationsService.class, PingerCommunicationsService.ACTION_GET));
    }

    /**
     * Bob's text to the group, fetched by Ann's sync: notified under the group's title, and the conversation its
     * notification opens, titled by the group's members.
     */
    private ConversationActivity notifiedToAnn(Application app, String text, String group, ServerAccount bob,
            ServerAccount ann, ServerAccount cat) throws Exception {
        bob.signIn();
        Message sent = new SendTextMessageRequest(text, group, 1, bob.userId, 1, bob.name,
                Collections.<Long>emptyList(), false, null).execute();
        assertEquals(String.valueOf(sent.obj), 0, sent.arg1);
        ann.signIn();
        sync(app);
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        // the unnamed group's text is told under the title the notification gives it
        assertEquals(app.getString(R.string.group_message) + ": " + text,
                String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
        String members = "+" + ann.number + ", +" + bob.number + ", +" + cat.number;
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(ConversationActivity.class.getName(), tap.getComponent().getClassName());
        ConversationActivity tapped = session.opened(Robolectric.buildActivity(ConversationActivity.class, tap).setup()).get();
        ShadowLooper.idleMainLooper();
        assertEquals(members, String.valueOf(tapped.getSupportActionBar().getTitle()));
        return tapped;
    }
}
