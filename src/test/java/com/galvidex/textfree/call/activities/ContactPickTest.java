/*
 * Adds one device contact and opens the contacts search in pick mode (mode 1 with pick_contact).
 * It types a number that matches no contact and taps the row for the unmatched number. It then
 * polls until the screen finishes and checks the result handed back to the caller.
 */
package com.galvidex.textfree.call.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.contacts.DeviceContacts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowActivity;

/**
 * Contacts (C1, pick mode): the contacts screen opened to pick a contact hands a typed number that matches no row
 * back to its caller.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactPickTest {

  @Test
  public void pickingATypedNumberReturnsItToTheCaller() throws Exception {
    DeviceContacts.install().addPerson("Bob", "Stone", "(415) 555-0101");
    // Bob is synced first, so the typed number is checked against a real list and falls through to
    // the unmatched row.
    DeviceContacts.runStartedSyncs();
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchContacts.class)
        .putExtra("mode", 1).putExtra("pick_contact", true);
    Activity screen = Robolectric.buildActivity(SearchContacts.class, intent).setup().get();
    ((EditText) screen.findViewById(R.id.et_search_contacts)).setText("4155550199");
    // Idling the looper lets the text change filter the list and show the unmatched-number
    // container before it is clicked.
    ShadowLooper.idleMainLooper();
    screen.findViewById(R.id.unmatched_number_container).performClick();
    ShadowActivity shadow = shadowOf(screen);
    // Waits at most 200 × 50 ms, about 10 seconds; if the screen never finishes, the result
    // assertions below fail.
    for (int i = 0; i < 200 && !screen.isFinishing(); i++) {
      Thread.sleep(50);
      ShadowLooper.idleMainLooper();
    }
    assertEquals(Activity.RESULT_OK, shadow.getResultCode());
    // The ten typed digits come back in E.164 form with the US code: "4155550199" becomes
    // "+14155550199".
    assertEquals("+14155550199", shadow.getResultIntent().getStringExtra("selected_address"));
  }
}
