package com.galvidex.textfree.call.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import app.core.AppConfig;
import app.core.AuthManager;
import app.core.ContactDataAccess;
import app.core.MessagingDatabase;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.messages.PingerCommunicationsService;
import com.galvidex.textfree.call.messages.ServerAccount;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import server.BackendServer;

/**
 * M1: a conversation opened the way the app opens one, a text typed and sent: it is stored as an outgoing
 * item of the recipient's thread, shown in the conversation, and the send service hands it to the server.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "xhdpi")
public class ConversationActivityTest {

    private BackendServer server;
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    private <T extends ActivityController<?>> T opened(T screen) {
        screens.add(screen);
        return screen;
    }

    @BeforeClass
    public static void closeEarlierStore() throws Exception {
        // An earlier test's application closed the database the app's shared message store may still hold; its
        // background work is let finish first.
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
        // closed screens leave the app's event bus
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        // signed out again: later tests' requests go without this server's user token
        AuthManager.getInstance().reset();
        server.stop();
        // the app's shared message store goes with this test's application, once its background work is done
        Thread.sleep(300);
        MessagingDatabase.release(RuntimeEnvironment.getApplication());
    }

    @Test
    public void sentTextIsStoredShownAndDelivered() throws Exception {
        ServerAccount bob = ServerAccount.create("Bob", "415");
        ServerAccount.create("Ann", "212");
        Application app = RuntimeEnvironment.getApplication();
        AppConfig.PurchaseLoggerLocator.openConversation(app, bob.number);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), open.getComponent().getClassName());
        ConversationActivity activity = opened(Robolectric.buildActivity(ConversationActivity.class, open).setup()).get();

        ((EditText) activity.findViewById(R.id.et_message)).setText("Hi Bob");
        activity.findViewById(R.id.iv_send).performClick();
        Intent send = ServerAccount.awaitService(PingerCommunicationsService.class,
                PingerCommunicationsService.ACTION_SEND);
        // shown as soon as it is stored
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_conversation);
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, list.getAdapter().getItemCount());
        ServerAccount.runService(PingerCommunicationsService.class, send);

        Cursor thread = ContactDataAccess.queryPagedByAddress("+" + bob.number, false, -1, 0, 10);
        try {
            assertEquals(1, thread.getCount());
            assertTrue(thread.moveToFirst());
            assertEquals("Hi Bob", thread.getString(4));
            assertEquals(2, thread.getInt(3));
            // sent: state 2 and the id the server gave it
            assertEquals(2, thread.getInt(11));
            assertNotNull(thread.getString(14));
        } finally {
            thread.close();
        }
    }

    @Test
    public void blankTextIsNotSent() throws Exception {
        ServerAccount bob = ServerAccount.create("Bob", "415");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ConversationActivity.class)
                .putExtra("contact_address_address", "+" + bob.number);
        ConversationActivity activity = opened(Robolectric.buildActivity(ConversationActivity.class, open).setup()).get();

        int before = countOutgoing();
        ((EditText) activity.findViewById(R.id.et_message)).setText("   ");
        assertFalse(activity.findViewById(R.id.iv_send).isEnabled());
        activity.findViewById(R.id.iv_send).performClick();
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        assertEquals(before, countOutgoing());
    }

    private static int countOutgoing() {
        Cursor stored = ContactDataAccess.queryByMessageStates((byte) 1, new byte[]{1, 2, 4});
        try {
            return stored.getCount();
        } finally {
            stored.close();
        }
    }
}
