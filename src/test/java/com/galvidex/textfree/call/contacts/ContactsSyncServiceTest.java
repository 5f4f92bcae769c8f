package com.galvidex.textfree.call.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Message;

import app.core.ContactDataAccess;
import app.core.RegisterAccountRequest;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.TFSplash;
import com.galvidex.textfree.call.messages.AppOnServer;

import com.galvidex.textfree.call.messages.ServerAccount;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import server.BackendServer;

/**
 * Address-book sync (C3): the syncs the app's start sends read the host's address book into the app's database,
 * and the post sync sends it to the server. Contacts app rows (C4): the start adds the app's own contacts account,
 * whose authenticator and sync adapter Android binds, and rows to call and text the address book's numbers through the app.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ContactsSyncServiceTest {

  private BackendServer server;

  @Before
  public void pointAtServer() throws Exception {
    server = BackendServer.start();
    ServerAccount.pointAt(server);
  }

  @After
  public void stop() throws Exception {
    AppOnServer.awaitBackgroundWork();
    server.stop();
  }

  private static String signUp() throws Exception {
    Robolectric.buildActivity(TFSplash.class, new Intent(Intent.ACTION_MAIN)).setup();
    Message registered = ServerAccount.send(new RegisterAccountRequest("c1", "i1", "udid-1", "robolectric", "Ann", "Lee",
        "ann@example.com", "secret1", "US", "android-1", "email"), 1047);
    assertEquals(String.valueOf(registered.obj), 0, registered.arg1);
    return ((RegisterAccountRequest.RegistrationResult) registered.obj).getClientKey();
  }

  @Test
  public void theAddressBookReachesTheAppAndTheServer() throws Exception {
    DeviceContacts book = DeviceContacts.install();
    book.addPerson("Bob", "Stone", "(415) 555-0101");
    book.addPerson("Cleo", "Park", "+1 415-555-0102", "415.555.0102");
    book.addPerson("Voice", "Mail", "12345");
    String userId = signUp();
    DeviceContacts.runStartedSyncs();

    // Every device number is in the app's database, in E.164 form where it has one, under its device contact.
    assertEquals("[1 +14155550101, 2 +14155550102, 3 12345]", DeviceContacts.numbersInTheApp());

    // The post sync sends them; Cleo's two spellings of one number reach the server once, and the short number
    // (12345, no valid number on the server) does not end the sync.
    ContactsSyncService.requestPostSync(RuntimeEnvironment.getApplication());
    DeviceContacts.runStartedSyncs();
    Map<String, Map<String, Object>> posted = server.getBackend().getAccount(userId).getContacts();
    assertEquals(3, posted.size());
    assertEquals("Bob Stone", posted.get("+14155550101").get("name"));
    assertEquals("Cleo Park", posted.get("+14155550102").get("name"));
    Cursor pending = ContactDataAccess.queryByServerSyncState((byte) 2, (byte) 1, false);
    assertEquals(0, pending.getCount());
    pending.close();
  }

  @Test
  public void theStartAddsTheAppsContactsAccountOnce() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(Manifest.permission.MANAGE_ACCOUNTS, Manifest.permission.AUTHENTICATE_ACCOUNTS,
        Manifest.permission.READ_SYNC_SETTINGS, Manifest.permission.WRITE_SYNC_SETTINGS);
    DeviceContacts book = DeviceContacts.install();
    book.addPerson("Bob", "Stone", "(415) 555-0101");
    DeviceContacts.runStartedSyncs();

    String type = app.getString(R.string.contact_sync_account_type);
    Account[] accounts = AccountManager.get(app).getAccountsByType(type);
    assertEquals(1, accounts.length);
    assertEquals(app.getString(R.string.contact_sync_account_name), accounts[0].name);
    // Data of the account's raw contacts stays out of the contact lists.
    String settings = "0 { account_name=Textfree account_type=com.galvidex.ppa.account ungrouped_visible=0 }";
    assertEquals(settings, book.settings());
    // Bob's number has a row to call and one to text it through the app.
    String call = app.getString(R.string.contact_sync_call_mime_type);
    String text = app.getString(R.string.contact_sync_text_mime_type);
    assertEquals("[(415) 555-0101 Call US via Textfree]", book.rows(call));
    assertEquals("[(415) 555-0101 Text US via Textfree]", book.rows(text));

    // Android binds the authenticator and the sync adapter of that account.
    assertNotNull(Robolectric.buildService(AccountAuthenticatorService.class).create().get()
        .onBind(new Intent("android.accounts.AccountAuthenticator")));
    assertNotNull(Robolectric.buildService(SyncAdapterService.class).create().get()
        .onBind(new Intent("android.content.SyncAdapter")));

    // A later start finds the account and adds no second one.
    ContactsSyncService.scheduleInitialSync(app);
    DeviceContacts.runStartedSyncs();
    assertEquals(1, AccountManager.get(app).getAccountsByType(type).length);
    assertEquals(settings, book.settings());
    assertEquals("[(415) 555-0101 Call US via Textfree]", book.rows(call));
  }
}
