package com.galvidex.textfree.call.contacts;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.Cursor;
import android.os.Message;

import app.core.ConnectionManager;
import app.core.ContactDataAccess;
import app.core.EventBus;
import app.core.RegisterAccountRequest;
import app.core.RequestCallback;

import com.galvidex.common.store.Preferences;
import com.galvidex.textfree.call.activities.TFSplash;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import server.BackendServer;

/**
 * Address-book sync (C3): the syncs the app's start sends read the host's address book into the app's database,
 * and the post sync sends it to the server.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ContactsSyncServiceTest {

  private BackendServer server;

  @Before
  public void pointAtServer() throws Exception {
    server = BackendServer.start();
    HttpsURLConnection.setDefaultSSLSocketFactory(server.clientSocketFactory());
    Preferences.General.setServerAddress(server.getAddress());
    ConnectionManager.getDefault().setAgent(server.getAddress());
  }

  @After
  public void stop() {
    server.stop();
  }

  private static String signUp() throws Exception {
    Robolectric.buildActivity(TFSplash.class, new Intent(Intent.ACTION_MAIN)).setup();
    final LinkedBlockingQueue<Message> done = new LinkedBlockingQueue<Message>();
    RequestCallback listener = (req, msg) -> done.add(Message.obtain(msg));
    EventBus.getInstance().register(1047, listener);
    new RegisterAccountRequest("c1", "Ann", "Lee", "ann", null, null, "ann@example.com", "secret1", "US",
        "android-1", "email").enqueue();
    long end = System.currentTimeMillis() + 30000;
    while (done.isEmpty() && System.currentTimeMillis() < end) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(50);
    }
    EventBus.getInstance().unregister(1047, listener);
    Message registered = done.poll();
    assertEquals(String.valueOf(registered), 0, registered.arg1);
    ShadowLooper.idleMainLooper();
    return ((RegisterAccountRequest.RegistrationResult) registered.obj).getClientKey();
  }

  @Test
  public void theAddressBookReachesTheAppAndTheServer() throws Exception {
    DeviceContacts book = DeviceContacts.install();
    book.addPerson("Bob", "Stone", "(415) 555-0101");
    book.addPerson("Cleo", "Park", "+1 415-555-0102", "415.555.0102");
    String userId = signUp();
    DeviceContacts.runStartedSyncs();

    // Every device number is in the app's database, in E.164 form, under its device contact.
    Set<String> numbers = new TreeSet<String>();
    Cursor joined = ContactDataAccess.queryAllJoined();
    while (joined.moveToNext()) {
      numbers.add(joined.getLong(joined.getColumnIndex("native_contact_id")) + " "
          + joined.getString(joined.getColumnIndex("address_e164")));
    }
    joined.close();
    assertEquals("[1 +14155550101, 2 +14155550102]", numbers.toString());

    // The post sync sends them; Cleo's two spellings of one number reach the server once.
    ContactsSyncService.requestPostSync(RuntimeEnvironment.getApplication());
    DeviceContacts.runStartedSyncs();
    Map<String, Map<String, Object>> posted = server.getBackend().getAccount(userId).getContacts();
    assertEquals(2, posted.size());
    assertEquals("Bob Stone", posted.get("+14155550101").get("name"));
    assertEquals("Cleo Park", posted.get("+14155550102").get("name"));
    Cursor pending = ContactDataAccess.queryByServerSyncState((byte) 2, (byte) 1, false);
    assertEquals(0, pending.getCount());
    pending.close();
  }
}
