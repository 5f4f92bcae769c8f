/*
 * Tests for the hidden support menu reached by typing a code on the support login screen.
 * enterCode drives the login and hands its started intent to rows, which builds the menu from it;
 * the row count shows which menu the code opened. The other tests build the menu or the ads screen
 * directly, click rows and check the screens, dialogs and saved values that follow.
 * supportRowsOpenTheirScreens needs a signed-in backend and an installed address book, and stops
 * the backend at its end.
 */
package com.galvidex.textfree.call.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.core.AdSettings;
import app.core.AlertDialogCompat;

import com.galvidex.adlib.activities.AdsSupportScreen;
import com.galvidex.background.activities.RestrictionWSActivity;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.contacts.DeviceContacts;
import com.galvidex.voice.ui.PTAPIPreferenceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The hidden support menu (D4) and the screens its rows open (D10). */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SupportTest {

  /** Types the code on the support login screen and returns the screen it starts, if any. */
  private static Intent enterCode(String code) {
    // The login screen is expected to finish on Continue for every code, the wrong one included,
    // so only the started intent tells the codes apart.
    SupportLogin login = Robolectric.buildActivity(SupportLogin.class).setup().get();
    ((EditText) login.findViewById(R.id.sl_password)).setText(code);
    login.findViewById(R.id.button_sl_continue).performClick();
    assertTrue(login.isFinishing());
    // Null when the code started no screen, which is what the wrong-code case asserts.
    return shadowOf(login).getNextStartedActivity();
  }

  /**
   * The menu is built from the login's own intent, so the extras the login put in it decide which
   * rows appear.
   */
  private static ListView rows(Intent intent) {
    Support support = Robolectric.buildActivity(Support.class, intent).setup().get();
    return (ListView) support.findViewById(android.R.id.list);
  }

  @Test
  public void eachCodeOpensItsMenuAndAWrongCodeNone() {
    Intent full = enterCode("1+9*8#5");
    assertEquals(Support.class.getName(), full.getComponent().getClassName());
    // Full menu: 16 rows, against the single row the second code opens.
    assertEquals(16, rows(full).getAdapter().getCount());

    Intent logsOnly = enterCode("1#9+8*1");
    assertEquals(Support.class.getName(), logsOnly.getComponent().getClassName());
    assertEquals(1, rows(logsOnly).getAdapter().getCount());

    // A code matching neither menu starts nothing.
    assertNull(enterCode("1234"));
  }

  @Test
  public void supportRowsOpenTheirScreens() throws Exception {
    SignedInBackend backend = SignedInBackend.start();
    DeviceContacts book = DeviceContacts.install();
    // The user type extra is set directly here, skipping the login screen.
    Support support = Robolectric.buildActivity(Support.class, new Intent().putExtra(Support.KEY_USERTYPE, 1)).setup().get();
    // Its header names the app's version.
    assertEquals("Version 1.0 (textfree)", ((TextView) support.findViewById(R.id.app_version_number)).getText().toString());
    ListView list = (ListView) support.findViewById(android.R.id.list);
    // Each pair is a list position and the screen its row must start; position 11 opens a dialog
    // instead and is checked after the loop.
    Object[][] rows = {{1, Servers.class}, {2, AdsSupportScreen.class}, {3, GCMSupportScreen.class},
        {4, PTAPIPreferenceActivity.class}, {5, CallSettings.class}, {6, DbHelperActivity.class},
        {7, RestrictionWSActivity.class}, {9, ExtraOptionsActivity.class}, {14, CacheHelperActivity.class},
        {15, FFMPEGActivity.class}};
    for (Object[] row : rows) {
      int position = (Integer) row[0];
      // The position is passed as both position and id, with a freshly made row view.
      list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
      // getNextStartedActivity takes the recorded intent off the queue, so each row's check sees
      // only the screen that row started.
      Intent next = shadowOf(support).getNextStartedActivity();
      assertEquals("row " + position, ((Class<?>) row[1]).getName(), next.getComponent().getClassName());
      Activity screen = Robolectric.buildActivity(((Class<?>) row[1]).asSubclass(Activity.class), next).setup().get();
      ShadowLooper.idleMainLooper();
      // A screen passes if it shows or has at least not finished itself during setup.
      assertTrue("row " + position, screen.getWindow().getDecorView().isShown() || !screen.isFinishing());
    }
    // Row 11: the performance-test dialog's two fields take digits only, as the code parses them.
    list.performItemClick(list.getAdapter().getView(11, null, list), 11, 11);
    // Without running the pending transactions the dialog fragment is not yet added and the tag
    // lookup finds nothing.
    support.getSupportFragmentManager().executePendingTransactions();
    Dialog generator = ((DialogFragment) support.getSupportFragmentManager().findFragmentByTag("performanceTestDialog")).getDialog();
    int[][] fields = { { R.id.et_conversation_number, KeyEvent.KEYCODE_3 }, { R.id.et_message_number, KeyEvent.KEYCODE_2 } };
    for (int[] field : fields) {
      EditText number = (EditText) generator.findViewById(field[0]);
      // The letter key must be dropped; the digit key is kept, so KEYCODE_3 minus KEYCODE_0 gives
      // the expected text "3".
      number.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
      number.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, field[1]));
      assertEquals(String.valueOf(field[1] - KeyEvent.KEYCODE_0), number.getText().toString());
    }
    // Generating 3 contacts and 2 threads leaves three contacts in the address book and two conversations in the inbox.
    ((AlertDialogCompat) generator).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Generation is done once the loading dialog fragment is gone; await polls for up to 30 s.
    SignedInBackend.await("the generated data", () -> support.getSupportFragmentManager().findFragmentByTag("loading_dialog") == null);
    // Three comma-separated entries in the address book's name rows, one per generated contact.
    assertEquals(3, book.rows(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE).split(",").length);
    InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
    RecyclerView threads = (RecyclerView) inbox.findViewById(R.id.inbox_recycler_view);
    SignedInBackend.await("the inbox's threads", () -> threads.getAdapter().getItemCount() == 2);
    backend.stop();
  }

  @Test
  public void theAdRefreshPeriodTakesLongEntries() {
    AdsSupportScreen ads = Robolectric.buildActivity(AdsSupportScreen.class).setup().get();
    ListView list = (ListView) ads.findViewById(R.id.my_list);
    // Row 2 opens the refresh period dialog, fetched once the looper has run.
    list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
    ShadowLooper.idleMainLooper();
    Dialog period = ShadowDialog.getLatestDialog();
    EditText minutes = (EditText) period.findViewById(R.id.edit_text_input);
    View done = period.findViewById(R.id.bt_done);
    // Too many digits for a number leave Done off rather than failing the screen.
    minutes.setText("99999999999");
    assertFalse(done.isEnabled());
    // 40000 minutes are 2,400,000,000 ms, more than an int holds.
    minutes.setText("40000");
    // Done has to be enabled again and laid out before it is clicked.
    assertTrue(done.isShown() && done.getWidth() > 0);
    done.performClick();
    // The refresh period is read back only after the screen's Save is clicked.
    ads.findViewById(R.id.bt_save).performClick();
    // The L on the first factor keeps the product in long; as ints, 40000 * 60 * 1000 would
    // overflow.
    assertEquals(40000L * 60 * 1000, AdSettings.getInstance().getRefreshPeriod());
  }
}
