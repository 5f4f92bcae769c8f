package com.galvidex.textfree.call.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.core.ContactDataAccess;
import app.core.ConversationItem;
import app.core.ProfileSettings;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.app.TFService;
import com.galvidex.textfree.call.messages.AppOnServer;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The inbox (S5) a signed-in user lands on: stored conversations are listed and unread ones counted in the toolbar; its
 * contacts action opens the contacts.
 */
@RunWith(RobolectricTestRunner.class)
public class InboxActivityTest {

  private static boolean shows(View view, String text) {
    if (view.getVisibility() == View.VISIBLE && view instanceof TextView
        && ((TextView) view).getText().toString().contains(text)) {
      return true;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        if (shows(((ViewGroup) view).getChildAt(i), text)) {
          return true;
        }
      }
    }
    return false;
  }

  @After
  public void signOut() {
    TFService.getTFInstance().clear();
  }

  @Test
  public void listsConversationsAndCountsTheUnread() throws Exception {
    TFService.getTFInstance().clear();
    ProfileSettings profile = TFService.getTFInstance().getProfile();
    profile.setUserIds("4100001", null);
    profile.setUsername("ann");
    profile.setPingerNumber("14155550100");
    ConversationItem received = new ConversationItem((byte) 1, (byte) 1);
    received.setAddressType((byte) 1);
    received.setAddress("14155550126");
    received.setServerExternalId("m-1");
    received.setMessageState((byte) 5);
    received.setTimestamp(System.currentTimeMillis());
    received.setMessageText("are you coming?");
    ContactDataAccess.insertConversationItemsWithNotify(Collections.singletonList(received), true, false);
    String unread = "(" + ContactDataAccess.countUnreadItemsNative() + ")";

    Intent intent = new Intent(RuntimeEnvironment.getApplication(), InboxActivity.class);
    intent.putExtra("finish_all", true);
    InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class, intent).setup().get();
    View root = inbox.getWindow().getDecorView();
    for (int i = 0; i < 300 && !(shows(root, "are you coming?") && shows(root, unread)); i++) {
      Thread.sleep(100);
      ShadowLooper.idleMainLooper();
    }
    assertTrue("the conversation is not listed", shows(root, "are you coming?"));
    assertTrue("the unread count is not shown", shows(root, unread));
    // the row is as tall as what it shows: its swipe options lie beside each other behind it
    ViewGroup row = (ViewGroup) ((ViewGroup) inbox.findViewById(R.id.inbox_recycler_view)).getChildAt(0);
    assertEquals(row.getChildAt(1).getHeight(), AppOnServer.shown(row).getHeight());
    // entered first at the process start, as Android restores it, the inbox has no conversation to resume
    for (Intent next; (next = shadowOf(inbox).getNextStartedActivity()) != null; ) {
      assertFalse(next.toString(), ConversationActivity.class.getName().equals(next.getComponent().getClassName()));
    }
    // the toolbar's contacts icon, about as wide as it is tall, opens the contacts screen
    View contacts = AppOnServer.shown(inbox.findViewById(R.id.show_contacts));
    assertTrue(contacts.getWidth() + "x" + contacts.getHeight() + " px", contacts.getWidth() >= contacts.getHeight());
    contacts.performClick();
    assertEquals(1, MessagingScreensTest.started(SearchContacts.class).getIntExtra("mode", 0));
  }
}
