package com.galvidex.textfree.call.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Message;
import android.support.v4.app.DialogFragment;

import app.core.ConnectionManager;
import app.core.EventBus;
import app.core.RegisterAccountRequest;
import app.core.RequestCallback;

import com.galvidex.common.store.Preferences;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.contacts.DeviceContacts;

import java.util.Collections;
import java.util.concurrent.Callable;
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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import server.BackendServer;

/**
 * Contact details (C2): the details of a synced contact block its numbers on the server when the block action is
 * confirmed.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ContactDetailsActivityTest {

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

  private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
    long end = System.currentTimeMillis() + 30000;
    while (System.currentTimeMillis() < end) {
      ShadowLooper.idleMainLooper();
      if (condition.call()) {
        return;
      }
      Thread.sleep(50);
    }
    throw new AssertionError("timed out waiting for " + what);
  }

  private static String signUp() throws Exception {
    Robolectric.buildActivity(TFSplash.class, new Intent(Intent.ACTION_MAIN)).setup();
    final LinkedBlockingQueue<Message> done = new LinkedBlockingQueue<Message>();
    RequestCallback listener = (req, msg) -> done.add(Message.obtain(msg));
    EventBus.getInstance().register(1047, listener);
    new RegisterAccountRequest("c1", "Ann", "Lee", "ann", null, null, "ann@example.com", "secret1", "US",
        "android-1", "email").enqueue();
    waitFor("sign-up", () -> !done.isEmpty());
    EventBus.getInstance().unregister(1047, listener);
    Message registered = done.poll();
    assertEquals(String.valueOf(registered), 0, registered.arg1);
    return ((RegisterAccountRequest.RegistrationResult) registered.obj).getClientKey();
  }

  @Test
  public void blockingAContactBlocksItsNumbersOnTheServer() throws Exception {
    DeviceContacts book = DeviceContacts.install();
    book.addPerson("Bob", "Stone", "(415) 555-0101");
    long cleo = book.addPerson("Cleo", "Park", "+1 415-555-0102");
    final String userId = signUp();
    DeviceContacts.runStartedSyncs();

    Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactDetailsActivity.class)
        .putExtra("native_contact_id", cleo);
    final ContactDetailsActivity details = Robolectric.buildActivity(ContactDetailsActivity.class, intent).setup().get();
    ShadowLooper.idleMainLooper();
    details.onOptionsItemSelected(new RoboMenuItem(R.id.action_block));
    ShadowLooper.idleMainLooper();
    DialogFragment confirm = (DialogFragment) details.getSupportFragmentManager().findFragmentByTag("block_contact_dialog");
    details.onDialogButtonClick(-1, confirm);

    waitFor("the block", () -> !server.getBackend().getAccount(userId).getBlocked().isEmpty());
    assertEquals(Collections.singleton("14155550102"), server.getBackend().getAccount(userId).getBlocked());
  }
}
