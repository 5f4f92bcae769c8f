package com.galvidex.textfree.call.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import app.core.AuthManager;
import app.core.ContactDataAccess;
import app.core.ConversationAddress;
import app.core.MessagingDatabase;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.messages.PingerCommunicationsService;
import com.galvidex.textfree.call.messages.ServerAccount;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import server.BackendServer;

/**
 * M2 new message to a typed number, M6 quick reply from the pop-up, M9 invite through the share chooser, M5 the
 * media viewer of a picture message: each started the way the app starts it, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "xhdpi")
public class MessagingScreensTest {

    private BackendServer server;
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    private <T extends ActivityController<?>> T opened(T screen) {
        screens.add(screen);
        return screen;
    }

    @BeforeClass
    public static void closeEarlierStore() throws Exception {
        Thread.sleep(500);
        MessagingDatabase.release(null);
    }

    @Before
    public void start() throws Exception {
        server = BackendServer.start();
        ServerAccount.pointAt(server);
        Robolectric.buildActivity(TFSplash.class, new Intent(Intent.ACTION_MAIN)).setup();
    }

    @After
    public void stop() throws Exception {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        AuthManager.getInstance().reset();
        server.stop();
        Thread.sleep(300);
        MessagingDatabase.release(RuntimeEnvironment.getApplication());
    }

    private static void waitFor(View view) throws Exception {
        for (int i = 0; i < 100 && view.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    /** Types the text in the conversation's composer, sends it and runs the send the app starts. */
    private static void sendFrom(android.app.Activity screen, String text) throws Exception {
        EditText composer = null;
        for (int i = 0; i < 100 && composer == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            composer = (EditText) screen.findViewById(R.id.et_message);
        }
        assertNotNull(composer);
        composer.setText(text);
        screen.findViewById(R.id.iv_send).performClick();
        ServerAccount.runService(PingerCommunicationsService.class,
                ServerAccount.awaitService(PingerCommunicationsService.class, PingerCommunicationsService.ACTION_SEND));
    }

    private static void assertSent(String address, String text) {
        Cursor thread = ContactDataAccess.queryPagedByAddress(address, false, -1, 0, 10);
        try {
            assertEquals(1, thread.getCount());
            assertTrue(thread.moveToFirst());
            assertEquals(text, thread.getString(4));
            assertEquals(2, thread.getInt(3));
            assertEquals(2, thread.getInt(11));
        } finally {
            thread.close();
        }
    }

    @Test
    public void newMessageToTypedNumberIsStoredAndSent() throws Exception {
        ServerAccount bob = ServerAccount.create("Bob", "415");
        ServerAccount.create("Ann", "212");
        // as the inbox's "new message" action starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchContacts.class).putExtra("mode", 0);
        SearchContacts screen = opened(Robolectric.buildActivity(SearchContacts.class, intent).setup()).get();
        ShadowLooper.idleMainLooper();

        ((EditText) screen.findViewById(R.id.et_search_contacts)).setText(bob.number);
        View unmatched = screen.findViewById(R.id.unmatched_number_container);
        waitFor(unmatched);
        unmatched.performClick();

        sendFrom(screen, "Hi from new");
        assertSent("+" + bob.number, "Hi from new");
    }

    @Test
    public void quickReplyOpensTheConversationAndSends() throws Exception {
        ServerAccount bob = ServerAccount.create("Bob", "415");
        ServerAccount.create("Ann", "212");
        Intent popup = InstantReply.createIntent("Bob", new ArrayList<String>(Arrays.asList("Bob")),
                new ArrayList<String>(Arrays.asList("Are you there?")), System.currentTimeMillis(),
                new ConversationAddress(-1L, 1, "+" + bob.number, -1L, null, "Bob", false));
        InstantReply reply = opened(Robolectric.buildActivity(InstantReply.class, popup).setup()).get();
        reply.findViewById(R.id.tv_positive_action).performClick();
        assertTrue(reply.isFinishing());

        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), open.getComponent().getClassName());
        ConversationActivity conversation = opened(Robolectric.buildActivity(ConversationActivity.class, open).setup()).get();
        sendFrom(conversation, "Yes");
        assertSent("+" + bob.number, "Yes");
    }

    @Test
    public void inviteLinkSharesTheServersInviteText() throws Exception {
        ServerAccount ann = ServerAccount.create("Ann", "212");
        Application app = RuntimeEnvironment.getApplication();
        Intent link = new Intent(app, InboxActivity.class)
                .setData(Uri.parse("textfree-android://www.app.example/?action=massinvite"));
        opened(Robolectric.buildActivity(InboxActivity.class, link).setup());

        Intent chooser = null;
        for (int i = 0; i < 200 && chooser == null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && Intent.ACTION_CHOOSER.equals(started.getAction())) {
                chooser = started;
            }
        }
        assertNotNull(chooser);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains(ann.number));
    }

    @Test
    public void mediaViewerPagesThePicture() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaViewer.class)
                .putExtra("media_url", "http://" + server.getAddress() + "/media/1.jpg").putExtra("key_title", "Bob");
        MediaViewer viewer = opened(Robolectric.buildActivity(MediaViewer.class, intent).setup()).get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.vp_media);
        assertEquals(1, pager.getAdapter().getCount());
        assertNotNull(viewer.findViewById(R.id.iv_media));
    }
}
