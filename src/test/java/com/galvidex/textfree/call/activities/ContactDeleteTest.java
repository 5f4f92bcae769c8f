package com.galvidex.textfree.call.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.provider.ContactsContract;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.contacts.DeviceContacts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

/**
 * Deleting a contact (C2): the details' edit action hands the contact to the host's editor; a contact deleted
 * there leaves the app's database through the address-book observer's sync, and its details close. A class of its
 * own: the app registers its address-book observers once per process.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ContactDeleteTest {

  @Test
  public void aContactDeletedInTheHostsEditorLeavesTheAppAndClosesItsDetails() throws Exception {
    DeviceContacts book = DeviceContacts.install();
    book.addPerson("Bob", "Stone", "(415) 555-0101");
    long cleo = book.addPerson("Cleo", "Park", "+1 415-555-0102");
    SignedInBackend backend = SignedInBackend.start();
    try {
      DeviceContacts.runStartedSyncs();
      ContactDetailsActivity details = ContactDetailsActivityTest.openDetails(cleo);

      details.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit_contact));
      Intent editor = shadowOf(details).getNextStartedActivity();
      assertEquals(Intent.ACTION_EDIT, editor.getAction());
      assertEquals(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cleo), editor.getData());

      // The user deletes the contact in the editor; the app's observer of the address book starts the sync.
      details.getContentResolver().delete(ContactsContract.Data.CONTENT_URI, "contact_id = ?",
          new String[] {String.valueOf(cleo)});
      ShadowLooper.idleMainLooper();
      DeviceContacts.runStartedSyncs();

      SignedInBackend.await("the details to close", details::isFinishing);
      // Cleo's number no longer names a device contact in the app's database; Bob's still does.
      assertEquals("[1 +14155550101]", DeviceContacts.numbersInTheApp());
    } finally {
      backend.stop();
    }
  }
}
