/*
 * Each test adds device contacts, starts a signed-in backend, and runs the syncs the app started,
 * so the contacts reach the app's database. It then opens the details screen through openDetails,
 * which waits for the fragment's number rows. From there a menu action, a row button, or a
 * re-creation is driven. The result is read from the server account, the started intent, or the
 * views.
 */
package com.galvidex.textfree.call.activities;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.ImageView;

import app.core.AppConfig;
import app.core.ContactDetailsFragment;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.contacts.DeviceContacts;
import com.galvidex.textfree.call.messages.AppOnServer;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/**
 * Contact details (C2): the details of a synced contact block its numbers on the server when the block action is
 * confirmed; a number's Call button starts the call screen for it; its heart makes it a favourite; its e-mail shows.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ContactDetailsActivityTest {

  private SignedInBackend backend;

  @After
  public void stop() {
    backend.stop();
  }

  /** Opens the details of a device contact the way the app does, once its rows are shown. */
  static ContactDetailsActivity openDetails(long nativeContactId) throws Exception {
    // The native_contact_id extra names the device contact whose details are shown.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactDetailsActivity.class)
        .putExtra("native_contact_id", nativeContactId);
    ContactDetailsActivity details = Robolectric.buildActivity(ContactDetailsActivity.class, intent).setup().get();
    ContactDetailsFragment fragment = (ContactDetailsFragment) details.getSupportFragmentManager()
        .findFragmentById(R.id.contact_details_fragment);
    // The rows load asynchronously; returning only once getNumbers is non-empty lets callers click
    // row buttons straight away.
    SignedInBackend.await("the contact's rows", () -> !fragment.getNumbers().isEmpty());
    return details;
  }

  @Test
  public void blockingAContactBlocksItsNumbersOnTheServer() throws Exception {
    DeviceContacts book = DeviceContacts.install();
    book.addPerson("Bob", "Stone", "(415) 555-0101");
    long cleo = book.addPerson("Cleo", "Park", "+1 415-555-0102");
    // The contacts are added before the backend starts, and the started syncs run after it, so the
    // sync sees both people.
    backend = SignedInBackend.start();
    DeviceContacts.runStartedSyncs();

    ContactDetailsActivity details = openDetails(cleo);
    details.onOptionsItemSelected(new RoboMenuItem(R.id.action_block));
    ShadowLooper.idleMainLooper();
    DialogFragment confirm = (DialogFragment) details.getSupportFragmentManager().findFragmentByTag("block_contact_dialog");
    // The value -1 is DialogInterface.BUTTON_POSITIVE; the confirmation is fed straight to the
    // activity's dialog handler along with its fragment.
    details.onDialogButtonClick(-1, confirm);

    SignedInBackend.await("the block", () -> !backend.account().getBlocked().isEmpty());
    // Only Cleo's number is blocked, as digits with the country code: "+1 415-555-0102" becomes
    // "14155550102". Bob's number is not included.
    assertEquals(Collections.singleton("14155550102"), backend.account().getBlocked());
  }

  /** The details of Bob, a device contact with two numbers and an e-mail the signed-in app's start synced. */
  private ContactDetailsActivity bobsDetails() throws Exception {
    // Bob has two numbers; findViewById returns the first matching row, which is why the tests
    // expect the 0101 number.
    long bob = DeviceContacts.install().addPerson("Bob", "Stone", "(415) 555-0101", "(415) 555-0109");
    // The e-mail is inserted as a Data row of Bob's contact: the e-mail mimetype, the address in
    // data1, and the home type in data2.
    android.content.ContentValues email = new android.content.ContentValues();
    email.put("contact_id", bob);
    email.put("raw_contact_id", bob);
    email.put("mimetype", android.provider.ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
    email.put("data1", "bob@example.com");
    email.put("data2", android.provider.ContactsContract.CommonDataKinds.Email.TYPE_HOME);
    RuntimeEnvironment.getApplication().getContentResolver().insert(android.provider.ContactsContract.Data.CONTENT_URI, email);
    backend = SignedInBackend.start();
    DeviceContacts.runStartedSyncs();
    return openDetails(bob);
  }

  @Test
  public void tappingCallOnANumberStartsTheCallScreenForIt() throws Exception {
    ContactDetailsActivity details = bobsDetails();
    ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
    // Activities started during setup are cleared, so the next one read is the call screen.
    app.clearNextStartedActivities();
    AppOnServer.shown(details.findViewById(R.id.contact_row_call)).performClick();

    Intent[] started = new Intent[1];
    // The lambda stores the started intent in a one-element array so the assertions can read it
    // after the wait.
    SignedInBackend.await("the call screen", () -> (started[0] = app.getNextStartedActivity()) != null);
    assertEquals(new ComponentName(RuntimeEnvironment.getApplication(), CallScreen.class), started[0].getComponent());
    // The extra is normalised to E.164 before comparing, so the exact format the screen passes
    // does not matter.
    assertEquals("+14155550101",
        AppConfig.PhoneNumberFormatter.toE164(started[0].getStringExtra("contact_address_address")));
    assertEquals("Bob Stone", started[0].getStringExtra("contact_address_name"));
  }

  @Test
  public void tappingTheHeartMakesTheNumberAFavourite() throws Exception {
    ContactDetailsActivity details = bobsDetails();
    AppOnServer.shown(details.findViewById(R.id.contact_row_favorite)).performClick();

    // The heart is identified by the drawable resource it was created from; the check polls until
    // that is the coloured heart.
    SignedInBackend.await("the filled heart", () -> R.drawable.heart_icon_color == Shadows.shadowOf(
        ((ImageView) details.findViewById(R.id.contact_row_favorite)).getDrawable()).getCreatedFromResId());
  }

  /** Turned, and so made again, the screen shows the contact's details once. */
  @Test
  public void aTurnedScreenShowsTheDetailsOnce() throws Exception {
    long bob = DeviceContacts.install().addPerson("Bob", "Stone", "(415) 555-0101");
    backend = SignedInBackend.start();
    DeviceContacts.runStartedSyncs();
    ActivityController<ContactDetailsActivity> details = Robolectric.buildActivity(ContactDetailsActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), ContactDetailsActivity.class).putExtra("native_contact_id", bob)).setup();
    // recreate destroys the activity and builds it again, as a screen rotation would.
    details.recreate();
    ShadowLooper.idleMainLooper();
    // A single child in the fragment container means the details were not added a second time on
    // re-creation.
    assertEquals(1, ((android.view.ViewGroup) details.get().findViewById(R.id.contact_details_fragment)).getChildCount());
  }

  @Test
  public void bobsEmailShowsInHisDetails() throws Exception {
    ContactDetailsActivity details = bobsDetails();
    // shown also requires the e-mail view to be visible, not just present in the layout.
    assertEquals("bob@example.com",
        ((android.widget.TextView) AppOnServer.shown(details.findViewById(R.id.email))).getText().toString());
  }
}
