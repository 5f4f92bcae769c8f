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
import com.galvidex.textfree.call.contacts.DeviceContacts;
import com.galvidex.textfree.call.messages.AppOnServer;
import com.galvidex.textfree.call.ui.SwipeOptionsContainerView.SwipeOption;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The inbox (S5) a signed-in user lands on: stored conversations are listed and unread ones counted in the toolbar; its
 * contacts action opens the contacts. A contact's row, swiped, makes him a favourite and unmakes him; held, it shows
 * its call button.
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

  /** The contacts list shows the name in a favourite's row. */
  private static boolean favourite(View list, String name) {
    for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
      View contact = ((ViewGroup) list).getChildAt(i);
      if (contact.findViewById(R.id.iv_new_message) != null && shows(contact, name)) {
        return true;
      }
    }
    return false;
  }

  private static boolean offers(View row, SwipeOption option) {
    try {
      return AppOnServer.option(row, option) != null;
    } catch (AssertionError notOffered) {
      return false;
    }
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
    DeviceContacts.install().addPerson("Bob", "Stone", "(415) 555-0126");
    DeviceContacts.runStartedSyncs();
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
    // Bob's row swiped, Favorite makes him a favourite of the contacts list
    AppOnServer.shown(AppOnServer.option(row, SwipeOption.FAVORITE)).performClick();
    // entered first at the process start, as Android restores it, the inbox has no conversation to resume
    for (Intent next; (next = shadowOf(inbox).getNextStartedActivity()) != null; ) {
      assertFalse(next.toString(), ConversationActivity.class.getName().equals(next.getComponent().getClassName()));
    }
    // the toolbar's contacts icon, about as wide as it is tall, opens the contacts screen
    View contacts = AppOnServer.shown(inbox.findViewById(R.id.show_contacts));
    assertTrue(contacts.getWidth() + "x" + contacts.getHeight() + " px", contacts.getWidth() >= contacts.getHeight());
    contacts.performClick();
    Intent search = MessagingScreensTest.started(SearchContacts.class);
    assertEquals(1, search.getIntExtra("mode", 0));
    View list = Robolectric.buildActivity(SearchContacts.class, search).setup().get().findViewById(R.id.rv_contacts);
    SignedInBackend.await("Bob among the favourites", () -> favourite(list, "Bob"));
    // his row then offers Favorited, which takes him off the favourites
    ViewGroup rows = (ViewGroup) inbox.findViewById(R.id.inbox_recycler_view);
    SignedInBackend.await("Favorited offered", () -> offers(rows.getChildAt(0), SwipeOption.FAVORITED));
    AppOnServer.shown(AppOnServer.option(rows.getChildAt(0), SwipeOption.FAVORITED)).performClick();
    SignedInBackend.await("Bob listed, off the favourites", () -> shows(list, "Bob") && !favourite(list, "Bob"));
    // held, the row fades the call button in over the avatar
    View held = rows.getChildAt(0);
    assertTrue(held.performLongClick());
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    AppOnServer.covers(held.findViewById(R.id.profile_picture_view), held.findViewById(R.id.call_button_view));
    assertEquals(1f, held.findViewById(R.id.call_button_view).getAlpha(), 0f);
  }
}
