package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Message;

import com.galvidex.textfree.call.activities.TFSplash;

import com.galvidex.textfree.call.messages.ServerAccount;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import server.BackendServer;

/** Call forwarding (V7): a state set in the app reaches the server as its redirect state and comes back from it. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PstnRedirectStateManagerTest {

  private BackendServer server;

  @Before
  public void pointAtServer() throws Exception {
    server = BackendServer.start();
    ServerAccount.pointAt(server);
  }

  @After
  public void stop() {
    server.stop();
  }

  private static Message await(int what, Runnable start) throws Exception {
    final LinkedBlockingQueue<Message> done = new LinkedBlockingQueue<Message>();
    RequestCallback listener = (req, msg) -> done.add(Message.obtain(msg));
    EventBus.getInstance().register(what, listener);
    try {
      start.run();
      for (int i = 0; i < 100; i++) {
        ShadowLooper.idleMainLooper();
        Message msg = done.poll(100, TimeUnit.MILLISECONDS);
        if (msg != null) {
          ShadowLooper.idleMainLooper();
          assertEquals(String.valueOf(msg.obj), 0, msg.arg1);
          return msg;
        }
      }
      throw new AssertionError("no message " + what);
    } finally {
      EventBus.getInstance().unregister(what, listener);
    }
  }

  @Test
  public void forwardingToVoicemailIsSentToTheServer() throws Exception {
    Robolectric.buildActivity(TFSplash.class, new Intent(Intent.ACTION_MAIN)).setup();
    await(1047, () -> new RegisterAccountRequest("c1", "Ann", "Lee", "ann", null, null,
        "ann@example.com", "secret1", "US", "android-1", "email").enqueue());

    PstnRedirectStateManager manager = PstnRedirectStateManager.getInstance();
    await(2174, () -> manager.updatePstnState(PstnRedirectStateManager.PstnRedirectState.FORWARD_CALLS_TO_VOICEMAIL, true));
    assertTrue(manager.isStateEnabled(PstnRedirectStateManager.PstnRedirectState.FORWARD_CALLS_TO_VOICEMAIL));

    Message fetched = await(2173, () -> new GetRedirectStateRequest().enqueue());
    assertEquals(PstnRedirectStateManager.PstnRedirectState.FORWARD_CALLS_TO_VOICEMAIL.getServerState(),
        ((GetRedirectStateRequest.RedirectState) fetched.obj).getState());
  }
}
