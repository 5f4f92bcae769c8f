package com.galvidex.textfree.call.activities;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Message;
import android.widget.CheckBox;

import app.core.EventBus;
import app.core.RegisterAccountRequest;
import app.core.RequestCallback;

import com.galvidex.ppa.R;

import com.galvidex.textfree.call.messages.ServerAccount;
import java.util.Map;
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

/** After a call (V4): a poor rating asks for details, and the details are sent to the server as the screen closes. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CallFeedbackTest {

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

  @Test
  public void aPoorCallsDetailsReachTheServer() throws Exception {
    Robolectric.buildActivity(TFSplash.class, new Intent(Intent.ACTION_MAIN)).setup();
    final LinkedBlockingQueue<Message> registered = new LinkedBlockingQueue<Message>();
    RequestCallback listener = (req, msg) -> registered.add(Message.obtain(msg));
    EventBus.getInstance().register(1047, listener);
    new RegisterAccountRequest("c1", "Ann", "Lee", "ann", null, null, "ann@example.com", "secret1", "US",
        "android-1", "email").enqueue();
    for (int i = 0; i < 100 && registered.isEmpty(); i++) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(50);
    }
    ShadowLooper.idleMainLooper();
    EventBus.getInstance().unregister(1047, listener);

    CallFeedback screen = Robolectric.buildActivity(CallFeedback.class, new Intent()
        .putExtra("calledPhone", "14155550100").putExtra("sipCallId", "sip-1")).setup().get();
    screen.findViewById(R.id.button_poor).performClick();
    ((CheckBox) screen.findViewById(R.id.cb_dropped)).setChecked(true);
    screen.findViewById(R.id.tv_login).performClick();

    String sent = null;
    for (int i = 0; i < 100 && sent == null; i++) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(50);
      for (Map<String, Object> log : server.getBackend().getLogs()) {
        if ("voice/feedback".equals(log.get("name"))) {
          sent = String.valueOf(log.get("body")) + log.get("params");
        }
      }
    }
    assertTrue(String.valueOf(server.getBackend().getLogs()), sent != null && sent.contains("sip-1"));
    assertTrue(screen.isFinishing());
  }
}
