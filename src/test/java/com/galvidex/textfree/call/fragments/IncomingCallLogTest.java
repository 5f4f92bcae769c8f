package com.galvidex.textfree.call.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Message;

import app.core.AvailablePhoneNumbersRequest;
import app.core.PhoneNumberVerificationRequest;
import app.core.ProfileRequest;
import app.core.RegisterAccountRequest;
import app.core.UsernamePasswordRequest;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.CallScreen;
import com.galvidex.textfree.call.activities.SignedInBackend;
import com.galvidex.textfree.call.activities.TFSplash;
import com.galvidex.textfree.call.app.TFService;
import com.galvidex.textfree.call.messages.ServerAccount;
import com.galvidex.textfree.call.voice.managers.VoiceManager;
import com.galvidex.voice.CallDisposition;
import com.galvidex.voice.client.PTAPIService;
import com.galvidex.voice.library.Library;

import java.util.List;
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
 * An incoming call answered on the call screen is logged on the server as begun and as established under one call
 * id, so the server keeps it as an answered call, not a missed one.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class IncomingCallLogTest {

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
  public void anAnsweredCallIsNotLeftMissed() throws Exception {
    signUpAndRegisterVoice();
    String userId = TFService.getTFInstance().getProfile().getUserId();

    String incoming = Library.receiveCall("+14155550133");
    SignedInBackend.await("incoming call screen",
        () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
    Intent ringing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(incoming, ringing.getStringExtra("call_id"));
    CallScreen screen = Robolectric.buildActivity(CallScreen.class, ringing).setup().get();
    screen.findViewById(R.id.answer).performClick();
    SignedInBackend.await("answered", () -> VoiceManager.getInstance().isCallActive());
    SignedInBackend.await("logged on the server", () -> logged("voice/call/begin") && logged("call/established"));

    List<Object> calls = server.getBackend().getCalls(userId);
    assertEquals(String.valueOf(calls), 1, calls.size());
    assertEquals("inbound", ((Map<?, ?>) calls.get(0)).get("type"));
    Library.hangUpRemotely(incoming, CallDisposition.TERMINATED_BY_REMOTE);
    SignedInBackend.await("call ended", () -> !VoiceManager.getInstance().isCallInProgress());
  }

  /**
   * DialpadFragmentTest's sign-up and voice start, with the application's own voice manager kept (a second one
   * would take each call event twice).
   */
  private static void signUpAndRegisterVoice() throws Exception {
    Robolectric.buildActivity(TFSplash.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    DialpadFragmentTest.send(new RegisterAccountRequest("c1", "Ann", "Lee", "ann", null, null,
        "ann@example.com", "secret1", "US", "android-1", "email"), 1047);
    DialpadFragmentTest.send(new ProfileRequest(TFService.getTFInstance().getProfile()), 1021);
    DialpadFragmentTest.send(new UsernamePasswordRequest("ann", "secret1", "ann@example.com"), 1016);
    Message listed = DialpadFragmentTest.send(new AvailablePhoneNumbersRequest("415", 0), 2094);
    String number = ((AvailablePhoneNumbersRequest.AvailableNumbersResult) listed.obj).getPhoneNumbers().get(0);
    DialpadFragmentTest.send(new PhoneNumberVerificationRequest(number, false), 2095);

    Application app = RuntimeEnvironment.getApplication();
    SignedInBackend.await("voice service started", () -> {
      Intent started = shadowOf(app).getNextStartedService();
      while (started != null && (started.getComponent() == null || !PTAPIService.class.getName().equals(started.getComponent().getClassName()))) {
        started = shadowOf(app).getNextStartedService();
      }
      if (started != null) {
        Robolectric.buildService(PTAPIService.class, started).create().startCommand(0, 1);
      }
      return started != null;
    });
    SignedInBackend.await("softphone registered", () -> VoiceManager.getInstance().isReady());
    while (shadowOf(app).getNextStartedActivity() != null) {
    }
  }

  private boolean logged(String name) {
    for (Map<String, Object> log : server.getBackend().getLogs()) {
      if (name.equals(log.get("name"))) {
        return true;
      }
    }
    return false;
  }
}
