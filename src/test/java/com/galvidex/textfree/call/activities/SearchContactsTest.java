package com.galvidex.textfree.call.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.contacts.DeviceContacts;
import com.galvidex.textfree.call.messages.AppOnServer;

import app.core.ContactListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Contacts (C1): the address book the host holds is read by the sync the app's start sends, and the inbox's
 * contacts screen (SearchContacts, mode 1) lists its people, a favourite's Call calls its number and its Text opens its
 * conversation under its name; a search narrows the list
 * to the people it matches.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchContactsTest {

  private static void texts(View view, List<String> out) {
    if (view instanceof TextView) {
      out.add(((TextView) view).getText().toString());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        texts(((ViewGroup) view).getChildAt(i), out);
      }
    }
  }

  @Test
  public void listsThePeopleOfTheAddressBook() throws Exception {
    DeviceContacts book = DeviceContacts.install();
    long bob = book.addPerson("Bob", "Stone", "(415) 555-0101");
    ContentValues starred = new ContentValues();
    starred.put("starred", 1);
    RuntimeEnvironment.getApplication().getContentResolver().update(ContactsContract.Data.CONTENT_URI, starred,
        "contact_id = " + bob, null);
    book.addPerson("Cleo", "Park", "+1 415-555-0102");
    // more people than the screen holds: the list's fast scroller shows
    for (int i = 10; i < 50; i++) {
      book.addPerson("Zoe", "Gray " + i, "+1 415-555-02" + i);
    }
    DeviceContacts.runStartedSyncs();

    Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchContacts.class).putExtra("mode", 1);
    Activity screen = Robolectric.buildActivity(SearchContacts.class, intent).setup().get();
    RecyclerView list = (RecyclerView) screen.findViewById(R.id.rv_contacts);
    List<String> shown = shown(list, "Cleo Park");
    assertTrue(shown.toString(), shown.contains("Bob Stone"));
    assertTrue(shown.toString(), shown.contains("Cleo Park"));

    AppOnServer.shown(row(list, "Bob Stone").findViewById(R.id.iv_call)).performClick();
    assertEquals("+14155550101", MessagingScreensTest.started(CallScreen.class).getStringExtra("contact_address_address"));
    // its Text opens the conversation under its name
    AppOnServer.shown(row(list, "Bob Stone").findViewById(R.id.iv_new_message)).performClick();
    assertEquals("Bob Stone", MessagingScreensTest.started(ConversationActivity.class).getStringExtra("contact_address_name"));

    EditText search = AppOnServer.shown((EditText) screen.findViewById(R.id.et_search_contacts));
    search.setText("Cleo");
    shown = shown(list, null);
    assertTrue(shown.toString(), shown.contains("Cleo Park"));
    assertFalse(shown.toString(), shown.contains("Bob Stone"));

    // a full number typed as it is written finds its owner
    search.setText("(415) 555-0101");
    shown = shown(list, "Bob Stone");
    assertTrue(shown.toString(), shown.contains("Bob Stone") && !shown.contains("Cleo Park"));
    // its clear button empties the search: everyone is listed again
    AppOnServer.shown(screen.findViewById(R.id.iv_clear_edit_text)).performClick();
    assertTrue(shown(list, "Cleo Park").contains("Bob Stone"));

    // a drag step moves the one row: the list is told of the move, not made to bind every row again mid-drag
    final List<String> told = new ArrayList<String>();
    list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
      @Override
      public void onChanged() {
        told.add("all");
      }

      @Override
      public void onItemRangeMoved(int from, int to, int count) {
        told.add(from + ">" + to);
      }
    });
    ((ContactListAdapter) list.getAdapter()).onMove(1, 2);
    assertEquals("[1>2]", told.toString());
  }

  /** The list's row that shows the text. */
  private static View row(RecyclerView list, String text) {
    for (int i = 0; i < list.getChildCount(); i++) {
      List<String> shown = new ArrayList<String>();
      texts(list.getChildAt(i), shown);
      if (shown.contains(text)) {
        return list.getChildAt(i);
      }
    }
    throw new AssertionError("no row shows " + text);
  }

  /** The texts the list shows once it holds the text awaited (or, for null, once Bob Stone is gone). */
  private static List<String> shown(RecyclerView list, String awaited) throws Exception {
    List<String> shown = new ArrayList<String>();
    for (int i = 0; i < 600 && (awaited != null ? !shown.contains(awaited) : shown.isEmpty() || shown.contains("Bob Stone")); i++) {
      Thread.sleep(50);
      ShadowLooper.idleMainLooper();
      shown.clear();
      texts(list, shown);
    }
    return shown;
  }
}
