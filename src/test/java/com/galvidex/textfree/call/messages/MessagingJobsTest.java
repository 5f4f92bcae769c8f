package com.galvidex.textfree.call.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.core.AlertDialogCompat;
import app.core.AppConfig;
import app.core.BsmConversationItem;
import app.core.BsmDao;
import app.core.BsmThread;
import app.core.ContactDataAccess;
import app.core.EventBus;
import app.core.SendTextMessageRequest;

import com.galvidex.common.store.Preferences;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.ReadOnlyProvider;
import com.galvidex.textfree.call.activities.AdvertisementConversationActivity;
import com.galvidex.textfree.call.activities.ConversationActivity;
import com.galvidex.textfree.call.activities.CustomAutoReplyActivity;
import com.galvidex.textfree.call.activities.InboxActivity;
import com.galvidex.textfree.call.activities.ManageItemsActivity;
import com.galvidex.textfree.call.activities.TFSplash;
import com.galvidex.textfree.call.app.TFService;
import com.galvidex.textfree.call.gcm.GCMReceiver;
import com.galvidex.textfree.call.gcm.GCMReceiverTest;
import com.galvidex.textfree.call.ui.FormValidationEditText;
import com.galvidex.textfree.call.ui.SwipeOptionsContainerView.SwipeOption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * M7 auto replies, M8 system (BSM) threads, the message store's rules (drafts, thread lookup by address), the
 * notification of pushed texts (P2) and the inbox rows' options, each through the screens and services the app starts.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MessagingJobsTest {

    @Rule
    public final AppOnServer session = new AppOnServer();

    /** Runs the main looper until the condition holds (at most 15 s). */
    private static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("condition not reached");
    }

    @Test
    public void autoReplySwitchedOnAndOneWrittenInTheEditorIsSavedAndListed() throws Exception {
        ServerAccount ann = ServerAccount.create("Ann", "212");
        // the inbox the user starts from, left for the settings
        ActivityController<InboxActivity> inbox = session.opened(Robolectric.buildActivity(InboxActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InboxActivity.class)).setup());
        inbox.pause().stop();
        // as the settings screen opens it; adding waits for the switch
        Intent manage = new Intent(RuntimeEnvironment.getApplication(), ManageItemsActivity.class)
                .putExtra("extra_mode", ManageItemsActivity.MODE_AUTO_REPLY);
        final ManageItemsActivity screen = session.opened(Robolectric.buildActivity(ManageItemsActivity.class, manage).setup()).get();
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.items_recycler_view);
        until(() -> !screen.isLoading());
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(screen.findViewById(R.id.add_new_element).isEnabled());
        final AtomicBoolean posted = new AtomicBoolean();
        EventBus.getInstance().register(1020, (request, message) -> posted.set(true));
        screen.findViewById(R.id.header_switch).performClick();
        assertTrue(TFService.getTFInstance().getProfile().isOooAutoReply());
        assertTrue(screen.findViewById(R.id.add_new_element).isEnabled());

        String[] replies = {"Back at five", "In a meeting"};
        for (int i = 0; i < replies.length; i++) {
            screen.findViewById(R.id.add_new_element).performClick();
            Intent add = shadowOf(screen).getNextStartedActivity();
            assertEquals(CustomAutoReplyActivity.class.getName(), add.getComponent().getClassName());
            CustomAutoReplyActivity editor = session.opened(Robolectric.buildActivity(CustomAutoReplyActivity.class, add).setup()).get();
            ((FormValidationEditText) AppOnServer.shown(editor.findViewById(R.id.automated_text_reply))).getEditText().setText(replies[i]);
            shadowOf(editor).clickMenuItem(R.id.menu_item_save);
            until(() -> editor.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

            shadowOf(screen).receiveResult(add, Activity.RESULT_OK, null);
            int listed = i + 1;
            until(() -> list.getAdapter().getItemCount() == listed);
        }
        assertTrue(Preferences.AutoReply.getAutoReplies(), Preferences.AutoReply.getAutoReplies().contains("Back at five"));
        // the last one saved is the active one; the first, chosen again, is the one the server answers with
        AppOnServer.chooseTheInactiveItem(screen);
        // the active one, tapped again, opens in its editor: its title, its text and its delete are in sight
        View active = list.getChildAt(list.getChildAt(0).findViewById(R.id.check_mark).isShown() ? 0 : 1);
        AppOnServer.tap(list, active);
        CustomAutoReplyActivity edited = session.opened(Robolectric.buildActivity(CustomAutoReplyActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup()).get();
        AppOnServer.shown(edited.findViewById(R.id.custom_reply_title));
        assertEquals("Back at five", ((FormValidationEditText) AppOnServer.shown(edited.findViewById(R.id.automated_text_reply))).getText());
        AppOnServer.shown(edited.findViewById(R.id.delete_greeting));

        // the switch's profile post (held back a second after an earlier one) has reached the server; a text to Ann
        // is answered with the reply's text, and the sender's sync brings it
        // (the hold is measured in real time: each wait runs the main looper's clock past it again)
        until(() -> {
            ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
            return posted.get();
        });
        // the inbox the user returns to tells in its info bar that the reply is on
        AppOnServer.awaitBackgroundWork();
        inbox.restart().resume();
        String on = screen.getString(R.string.auto_reply_on);
        View bar = inbox.get().findViewById(R.id.info_bar_real_view);
        TextView barText = (TextView) bar.findViewById(R.id.info_bar_message);
        until(() -> bar.isShown() && on.equals(barText.getText().toString()));
        // its button is the app's own link: the launcher hands it to the inbox, which opens the auto-reply screen
        AppOnServer.shown(bar.findViewById(R.id.info_bar_action_button)).performClick();
        Intent link = shadowOf(inbox.get()).getNextStartedActivity();
        while (!Intent.ACTION_VIEW.equals(link.getAction())) {
            link = shadowOf(inbox.get()).getNextStartedActivity();
        }
        assertEquals(TFSplash.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        TFSplash splash = session.opened(Robolectric.buildActivity(TFSplash.class, link).setup()).get();
        Intent routed = null;
        for (int i = 0; i < 600 && (routed == null || !link.getData().equals(routed.getData())); i++) {
            ShadowLooper.idleMainLooper();
            routed = shadowOf(splash).getNextStartedActivity();
            Thread.sleep(50);
        }
        inbox.pause().stop().newIntent(routed);
        Intent opened = shadowOf(inbox.get()).getNextStartedActivity();
        assertEquals(ManageItemsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(ManageItemsActivity.MODE_AUTO_REPLY, opened.getIntExtra("extra_mode", -1));
        // back from it, the inbox keeps the bar; its X takes it off (the next bar shows), and the next inbox,
        // which shows the first of the stored bars, has it no more
        inbox.restart().resume();
        assertTrue(bar.isShown() && on.equals(barText.getText().toString()));
        AppOnServer.shown(bar.findViewById(R.id.info_bar_cancel_button)).performClick();
        assertFalse(bar.isShown() && on.equals(barText.getText().toString()));
        AppOnServer.awaitBackgroundWork();
        View nextBar = session.opened(Robolectric.buildActivity(InboxActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InboxActivity.class)).setup()).get()
                .findViewById(R.id.info_bar_real_view);
        until(nextBar::isShown);
        assertFalse(on.equals(((TextView) nextBar.findViewById(R.id.info_bar_message)).getText().toString()));
        ServerAccount bob = ServerAccount.create("Bob", "415");
        Message sent = new SendTextMessageRequest("Are you in?", "+" + ann.number, 1, bob.userId, 1, bob.name,
                Collections.<Long>emptyList(), false, null).execute();
        assertEquals(String.valueOf(sent.obj), 0, sent.arg1);
        PingerCommunicationsService.startGetCommunications(RuntimeEnvironment.getApplication(), false);
        ServerAccount.runService(PingerCommunicationsService.class,
                ServerAccount.awaitService(PingerCommunicationsService.class, PingerCommunicationsService.ACTION_GET));
        Cursor thread = ContactDataAccess.queryPagedByAddress("+" + ann.number, false, -1, 0, 10);
        String received = "";
        while (thread.moveToNext()) {
            received += thread.getInt(3) == 1 ? thread.getString(4) : "";
        }
        thread.close();
        assertEquals("Back at five", received);
    }

    @Test
    public void systemThreadFromTheNotificationShowsItsMessages() throws Exception {
        ServerAccount.create("Ann", "212");
        // stored as the communications sync stores branded threads
        BsmDao.upsertBrands(Collections.singletonList(new BsmThread("brand-1", "Team", null)), null);
        long now = System.currentTimeMillis();
        BsmDao.upsertMessages(Collections.singletonList(new BsmConversationItem("brand-1", "bsm-1", "Welcome",
                "Welcome aboard", null, null, 0, now, now + 86400000L)));

        Intent tapped = new Intent(RuntimeEnvironment.getApplication(), TFSplash.class)
                .putExtra("from_notification", true).putExtra("landing_screen", 4).putExtra("key_thread_id", "brand-1");
        TFSplash splash = session.opened(Robolectric.buildActivity(TFSplash.class, tapped).setup()).get();
        Intent open = null;
        // screens the start opened before (welcome, inbox) are passed over
        for (int i = 0; i < 600 && (open == null
                || !AdvertisementConversationActivity.class.getName().equals(open.getComponent().getClassName())); i++) {
            ShadowLooper.idleMainLooper();
            open = shadowOf(splash).getNextStartedActivity();
            Thread.sleep(50);
        }
        assertEquals(AdvertisementConversationActivity.class.getName(), open.getComponent().getClassName());
        AdvertisementConversationActivity thread = session.opened(
                Robolectric.buildActivity(AdvertisementConversationActivity.class, open).setup()).get();
        final RecyclerView list = (RecyclerView) thread.findViewById(R.id.rv_advertisement_messages);
        until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void longPressOnASystemMessageOffersItsMenuAndCopiesItsText() throws Exception {
        ServerAccount.create("Ann", "212");
        BsmDao.upsertBrands(Collections.singletonList(new BsmThread("brand-2", "Team", null)), null);
        long now = System.currentTimeMillis();
        BsmDao.upsertMessages(Collections.singletonList(new BsmConversationItem("brand-2", "bsm-2", "Offer",
                "Half price today", null, null, 0, now, now + 86400000L)));
        // the inbox lists the brand's thread as a BSM row; tapped, the row opens the thread
        Intent open = fromInbox(AdvertisementConversationActivity.class);
        assertEquals("Team", open.getStringExtra("key_title"));
        assertEquals("brand-2", open.getStringExtra("key_thread_id"));
        AdvertisementConversationActivity thread = session.opened(
                Robolectric.buildActivity(AdvertisementConversationActivity.class, open).setup()).get();
        final RecyclerView list = (RecyclerView) thread.findViewById(R.id.rv_advertisement_messages);
        until(() -> list.getChildCount() == 1);

        // the row's text builds the message menu (copy, forward, delete); copy puts the text on the clipboard
        assertTrue(list.getChildAt(0).findViewById(R.id.item_text).performLongClick());
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        assertEquals(3, items.getCount());
        assertEquals(R.id.menu_item_message_copy_text, ((MenuItem) items.getAdapter().getItem(0)).getItemId());
        items.performItemClick(null, 0, 0);
        ClipboardManager clipboard = (ClipboardManager) thread.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Half price today", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void rowOptionsOfAnUnknownNumberAddItBlockItAndDeleteItsThread() throws Exception {
        final ServerAccount ann = ServerAccount.create("Ann", "212");
        final ServerAccount bob = ServerAccount.create("Bob", "415");
        Message sent = new SendTextMessageRequest("Hi Ann", "+" + ann.number, 1, bob.userId, 1, bob.name,
                Collections.<Long>emptyList(), false, null).execute();
        assertEquals(String.valueOf(sent.obj), 0, sent.arg1);
        ann.signIn();
        // the open inbox lists the text once the sync has stored it
        InboxActivity inbox = session.opened(Robolectric.buildActivity(InboxActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InboxActivity.class)).setup()).get();
        final RecyclerView rows = (RecyclerView) inbox.findViewById(R.id.inbox_recycler_view);
        PingerCommunicationsService.startGetCommunications(RuntimeEnvironment.getApplication(), false);
        ServerAccount.runService(PingerCommunicationsService.class,
                ServerAccount.awaitService(PingerCommunicationsService.class, PingerCommunicationsService.ACTION_GET));
        until(() -> rows.getChildCount() == 1);

        // "add" opens the address book's new contact with Bob's number
        AppOnServer.option(rows.getChildAt(0), SwipeOption.ADD).performClick();
        Intent add = shadowOf(inbox).getNextStartedActivity();
        while (!Intent.ACTION_INSERT.equals(add.getAction())) {
            add = shadowOf(inbox).getNextStartedActivity();
        }
        assertEquals(AppConfig.DurationFormatter.format("+" + bob.number),
                add.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        // "block", confirmed, has the server block Bob's texts
        AppOnServer.option(rows.getChildAt(0), SwipeOption.BLOCK).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialogCompat) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> session.server().getBackend().getAccount(ann.userId).getBlocked().contains(bob.number));
        // "delete" takes the row off, its text marked deleted (sync state 4); the update the app then runs tells the
        // server and, once it took it, removes the text
        AppOnServer.option(rows.getChildAt(0), SwipeOption.DELETE).performClick();
        until(() -> rows.getChildCount() == 0);
        ServerAccount.runService(PingerCommunicationsService.class,
                ServerAccount.awaitService(PingerCommunicationsService.class, PingerCommunicationsService.ACTION_UPDATE));
        Cursor deleted = ContactDataAccess.queryBySyncState((byte) 1, (byte) 4, true);
        assertEquals(0, deleted.getCount());
        deleted.close();
    }

    @Test
    public void systemRowsDeleteOptionRemovesItsThread() throws Exception {
        ServerAccount.create("Ann", "212");
        BsmDao.upsertBrands(Collections.singletonList(new BsmThread("brand-3", "Team", null)), null);
        long now = System.currentTimeMillis();
        BsmDao.upsertMessages(Collections.singletonList(new BsmConversationItem("brand-3", "bsm-3", "Hi",
                "Welcome", null, null, 0, now, now + 86400000L)));
        InboxActivity inbox = session.opened(Robolectric.buildActivity(InboxActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InboxActivity.class)).setup()).get();
        final RecyclerView rows = (RecyclerView) inbox.findViewById(R.id.inbox_recycler_view);
        until(() -> rows.getChildCount() == 1);
        AppOnServer.option(rows.getChildAt(0), SwipeOption.DELETE).performClick();
        until(() -> rows.getChildCount() == 0);
        assertNull(BsmDao.getBrand("brand-3"));
    }

    @Test
    public void deletingAnotherSystemThreadLeavesTheOpenOneOpen() throws Exception {
        ServerAccount.create("Ann", "212");
        long now = System.currentTimeMillis();
        BsmDao.upsertBrands(Collections.singletonList(new BsmThread("brand-4", "Team", null)), null);
        BsmDao.upsertMessages(Collections.singletonList(new BsmConversationItem("brand-4", "bsm-4", "Hi",
                "Welcome", null, null, 0, now, now + 86400000L)));
        BsmDao.upsertBrands(Collections.singletonList(new BsmThread("brand-5", "News", null)), null);
        BsmDao.upsertMessages(Collections.singletonList(new BsmConversationItem("brand-5", "bsm-5", "Today",
                "Today's news", null, null, 0, now, now + 86400000L)));
        // brand-5's thread is open, as its inbox row opens it; the inbox's row of brand-4 is deleted
        AdvertisementConversationActivity thread = session.opened(Robolectric.buildActivity(
                AdvertisementConversationActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                        AdvertisementConversationActivity.class).putExtra("key_conversation_type", 0)
                        .putExtra("key_title", "News").putExtra("key_thread_id", "brand-5")).setup()).get();
        InboxActivity inbox = session.opened(Robolectric.buildActivity(InboxActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InboxActivity.class)).setup()).get();
        final RecyclerView rows = (RecyclerView) inbox.findViewById(R.id.inbox_recycler_view);
        until(() -> rows.getChildCount() == 2);
        ArrayList<View> team = new ArrayList<View>();
        rows.getChildAt(0).findViewsWithText(team, "Team", View.FIND_VIEWS_WITH_TEXT);
        AppOnServer.option(rows.getChildAt(team.isEmpty() ? 1 : 0), SwipeOption.DELETE).performClick();
        until(() -> rows.getChildCount() == 1);
        assertNull(BsmDao.getBrand("brand-4"));
        assertFalse("brand-5's thread stays open", thread.isFinishing());
    }

    @Test
    public void draftIsKeptForItsThreadLoadedBackAndClearedOnSend() throws Exception {
        ServerAccount bob = ServerAccount.create("Bob", "415");
        ServerAccount.create("Ann", "212");
        Application app = RuntimeEnvironment.getApplication();
        AppConfig.PurchaseLoggerLocator.openConversation(app, bob.number);
        ActivityController<ConversationActivity> first = session.opened(
                Robolectric.buildActivity(ConversationActivity.class, shadowOf(app).getNextStartedActivity()).setup());
        type(first.get(), "Hi Bob");
        first.get().findViewById(R.id.iv_send).performClick();
        ServerAccount.runService(PingerCommunicationsService.class,
                ServerAccount.awaitService(PingerCommunicationsService.class, PingerCommunicationsService.ACTION_SEND));
        // the thread is found by its address, and by no other address
        final long threadId = ContactDataAccess.getIdByAddressOrGroup("+" + bob.number, -1, true);
        assertTrue(threadId > 0);
        assertEquals(-1, ContactDataAccess.getIdByAddressOrGroup("+12125550199", -1, true));

        // opened again from its inbox row, a text is typed and the screen left
        ActivityController<ConversationActivity> second = session.opened(fromInbox(threadId));
        type(second.get(), "See you at");
        second.pause();
        saveDraft();
        assertEquals("See you at", draft(threadId, "draft_message"));
        // no picture was attached to it
        assertNull(draft(threadId, "draft_image_url"));

        // opened from its row once more, the composer holds the draft; sent, the thread keeps no draft
        ActivityController<ConversationActivity> third = session.opened(fromInbox(threadId));
        assertEquals("See you at", ((EditText) third.get().findViewById(R.id.et_message)).getText().toString());
        third.get().findViewById(R.id.iv_send).performClick();
        ServerAccount.runService(PingerCommunicationsService.class,
                ServerAccount.awaitService(PingerCommunicationsService.class, PingerCommunicationsService.ACTION_SEND));
        third.pause();
        saveDraft();
        assertEquals("", draft(threadId, "draft_message"));
    }

    /** Opens the inbox, taps the thread's row (the newest, at the top) and opens the conversation it starts. */
    private ActivityController<ConversationActivity> fromInbox(long threadId) throws Exception {
        Intent row = fromInbox(ConversationActivity.class);
        assertEquals(threadId, row.getLongExtra("thread_id", -1));
        return Robolectric.buildActivity(ConversationActivity.class, row).setup();
    }

    /** Opens the inbox, taps its top row (the newest) and returns the intent of the screen of that class it starts. */
    private Intent fromInbox(Class<? extends Activity> screen) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        InboxActivity inbox = session.opened(Robolectric.buildActivity(InboxActivity.class,
                new Intent(app, InboxActivity.class)).setup()).get();
        final RecyclerView rows = (RecyclerView) inbox.findViewById(R.id.inbox_recycler_view);
        // threads of the class's earlier tests may stand below it
        until(() -> rows.getChildCount() >= 1);
        AppOnServer.tap(rows, rows.getChildAt(0));
        Intent row = shadowOf(inbox).getNextStartedActivity();
        while (!screen.getName().equals(row.getComponent().getClassName())) {
            row = shadowOf(inbox).getNextStartedActivity();
        }
        return row;
    }

    private static void type(ConversationActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.et_message)).setText(text);
    }

    private static void saveDraft() throws Exception {
        ServerAccount.runService(PingerCommunicationsService.class,
                ServerAccount.awaitService(PingerCommunicationsService.class, PingerCommunicationsService.ACTION_UPDATE_DRAFT));
    }

    private static String draft(long threadId, String column) {
        Cursor threads = ContactDataAccess.queryAll();
        try {
            while (threads.moveToNext()) {
                if (threads.getLong(0) == threadId) {
                    return threads.getString(threads.getColumnIndex(column));
                }
            }
            throw new AssertionError("no thread " + threadId);
        } finally {
            threads.close();
        }
    }

    @Test
    public void nativeTextIsMirroredWhenTheProviderChanges() throws Exception {
        ServerAccount.create("Ann", "212");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_SMS);
        DeviceMessages sms = Robolectric.setupContentProvider(DeviceMessages.class, "sms");
        Robolectric.setupContentProvider(DeviceMessages.class, "mms");
        sms.db.execSQL("INSERT INTO rows (address, body, date, type, read) VALUES (?, ?, ?, 1, 0)",
                new Object[]{"+14155550123", "From the phone", System.currentTimeMillis()});

        // the telephony provider tells its observers, as it does when a text arrives
        app.getContentResolver().notifyChange(Uri.parse("content://mms-sms/conversations"), null);
        ServerAccount.runService(NativeCommunicationsSyncService.class, ServerAccount.awaitService(
                NativeCommunicationsSyncService.class, NativeCommunicationsSyncService.ACTION_LOAD_NATIVE_SMS_MMS));

        Cursor thread = ContactDataAccess.queryPagedByAddress("+14155550123", false, -1, 0, 10);
        try {
            assertEquals(1, thread.getCount());
            assertTrue(thread.moveToFirst());
            assertEquals("From the phone", thread.getString(4));
        } finally {
            thread.close();
        }
    }

    /** P2: texts the user had when opening the app are not notified again: one pushed afterwards is notified alone. */
    @Test
    public void textPushedAfterTheAppWasOpenedIsNotifiedAlone() throws Exception {
        ServerAccount.create("Ann", "212");
        Application app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis() / 1000L;
        new GCMReceiver().onReceive(app, textPush("m-1", "Lunch at noon?", now));
        until(() -> ContactDataAccess.countUnreadItemsNative() == 1);
        session.restart(); // the user opens the app; the text stays unread
        new GCMReceiver().onReceive(app, textPush("m-2", "Or at one?", now + 1));
        until(() -> ContactDataAccess.countUnreadItemsNative() == 2);
        AppOnServer.awaitBackgroundWork();
        NotificationManager shown = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Or at one?", String.valueOf(shadowOf(shown).getAllNotifications().get(0).extras.get(Notification.EXTRA_TEXT)));
    }

    /** GCMReceiverTest's push of a text from 4155550126, sent at the given second, with its full message. */
    private static Intent textPush(String messageId, String message, long seconds) {
        return GCMReceiverTest.textPush(messageId, message).putExtra("timestamp", String.valueOf(seconds))
                .putExtra("fullMessage", "{\"messageText\":\"" + message + "\"}");
    }

    /** The phone's own text store (Robolectric has no telephony provider): one table for content://sms and mms. */
    public static class DeviceMessages extends ReadOnlyProvider {
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE rows (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT, body TEXT, date INTEGER,"
                    + " type INTEGER, read INTEGER, msg_box INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query("rows", projection, selection, args, null, null, order);
        }
    }
}
