package com.galvidex.textfree.call.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Message;

import app.core.AvailablePhoneNumbersRequest;
import app.core.BaseRequest3;
import app.core.ConnectionManager;
import app.core.EventBus;
import app.core.RegisterAccountRequest;
import app.core.RequestCallback;

import com.galvidex.common.store.Preferences;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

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
 * Sign-up (A3, A2) with the Servers setting (D5): with a screen in front, the account requests the screens send go
 * through the app's request queue, signed by its connection manager, over https to the server address set.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SignUpTest {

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

  /** Enqueues the request and waits, with the main looper running, for the message it completes with. */
  private static Message send(BaseRequest3 request, int what) throws Exception {
    final LinkedBlockingQueue<Message> done = new LinkedBlockingQueue<Message>();
    RequestCallback listener = new RequestCallback() {
      @Override
      public void onRequestCompleted(BaseRequest3 req, Message msg) {
        done.add(Message.obtain(msg));
      }
    };
    EventBus.getInstance().register(what, listener);
    try {
      request.enqueue();
      for (int i = 0; i < 100; i++) {
        ShadowLooper.idleMainLooper();
        Message msg = done.poll(100, TimeUnit.MILLISECONDS);
        if (msg != null) {
          ShadowLooper.idleMainLooper();
          return msg;
        }
      }
      throw new AssertionError("no reply to " + request.getClass().getSimpleName());
    } finally {
      EventBus.getInstance().unregister(what, listener);
    }
  }

  @Test
  public void newAccountIsRegisteredAndNumbersAreListed() throws Exception {
    Robolectric.buildActivity(TFSplash.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    Message registered = send(new RegisterAccountRequest("c1", "Ann", "Lee", "ann", null, null,
        "ann@example.com", "secret1", "US", "android-1", "email"), 1047);
    assertEquals(String.valueOf(registered.obj), 0, registered.arg1);
    assertNotNull(((RegisterAccountRequest.RegistrationResult) registered.obj).getAccountId());

    Message listed = send(new AvailablePhoneNumbersRequest("415", 0), 2094);
    assertEquals(String.valueOf(listed.obj), 0, listed.arg1);
    List<String> numbers = ((AvailablePhoneNumbersRequest.AvailableNumbersResult) listed.obj).getPhoneNumbers();
    assertFalse(numbers.isEmpty());
    assertTrue(numbers.get(0), numbers.get(0).startsWith("1415"));
  }
}
