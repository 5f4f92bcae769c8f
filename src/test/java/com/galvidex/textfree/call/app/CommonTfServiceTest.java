package com.galvidex.textfree.call.app;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.Cursor;
import android.os.Message;

import app.core.BsmDatabase;
import app.core.CancelableGetRequest;
import app.core.ConnectionManager;
import app.core.EventBus;
import app.core.RegisterAccountRequest;
import app.core.RequestCallback;

import com.galvidex.common.store.Preferences;
import com.galvidex.textfree.call.activities.TFSplash;
import com.galvidex.textfree.call.voice.managers.VoiceManager;

import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import server.BackendServer;

/**
 * Low-minutes rule (B4): with the balance the server reports under 540 minutes, the get-minutes info bar is shown
 * when the app checks (here on the upgrade event); with 540 or more it is taken down.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CommonTfServiceTest {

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

  /** The message of the get-minutes bar shown now, or null. */
  private static String minutesBar() {
    BsmDatabase db = BsmDatabase.getInstance();
    db.open();
    Cursor bars = db.getActiveInfo();
    try {
      while (bars.moveToNext()) {
        if ("get_minutes_generated_id".equals(bars.getString(1))) {
          return bars.getString(2);
        }
      }
      return null;
    } finally {
      bars.close();
    }
  }

  private void balanceIs(String userId, final int minutes) throws Exception {
    server.getBackend().getAccount(userId).setMinutes(minutes);
    EventBus.getInstance().submit(new CancelableGetRequest());
    waitFor("the balance", () -> VoiceManager.getInstance().getMinutesRemaining() == minutes);
    EventBus.getInstance().post(1064);
  }

  @Test
  public void theGetMinutesBarFollowsTheBalance() throws Exception {
    String userId = signUp();
    balanceIs(userId, 539);
    waitFor("the bar", () -> minutesBar() != null);
    assertEquals("You have 539 minutes left.", minutesBar());

    balanceIs(userId, 540);
    waitFor("the bar to go", () -> minutesBar() == null);
  }
}
