/*
 * Drives the softphone against the SIP engine's Library, whose remote side the tests steer with
 * answerRemotely, hangUpRemotely and receiveCall. A delegate appends each report it cares about as
 * a string to a thread-safe list, and awaitHeard polls that list, so reports may arrive on another
 * thread. Each test registers first, then places calls and acts remotely, and the @After method
 * destroys the softphone.
 */
package com.galvidex.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.galvidex.voice.exceptions.PlaceCallFailedException;
import com.galvidex.voice.library.Library;
import com.galvidex.voice.system.BatteryInfo;
import com.galvidex.voice.system.CallStatisticsSnapshot;
import com.galvidex.voice.system.RegistrationState;
import com.galvidex.voice.system.SIPAccountInfo;
import com.galvidex.voice.system.SIPProtocolType;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The softphone over the SIP engine: registration, calls and the states it reports to the app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PTAPISoftphoneTest {

  /** What the app's delegate heard, in order. */
  private final List<String> heard = new CopyOnWriteArrayList<>();
  private PTAPISoftphone softphone;

  /**
   * Only registration, call state, incoming calls, exceptions and establishment are recorded; the
   * other callbacks are ignored, so the list holds just what the tests assert on.
   */
  private final PTAPISoftphoneDelegate delegate = new PTAPISoftphoneDelegate() {
    @Override public void onRegistrationStateChanged(RegistrationState state, RegistrationInfo info) {
      // The info's string form is appended only when info is present, so an unregistered report
      // with null info reads "registration NOT_REGISTERED".
      heard.add("registration " + state + (info != null ? " " + info : ""));
    }
    // Recorded as "<callId> <state>" using the state's string form, which the tests expect as
    // RINGING, ESTABLISHED and TERMINATED.
    @Override public void onCallStateChanged(String callId, CallState state, boolean hd, CallStatisticsSnapshot stats) {
      heard.add(callId + " " + state);
    }
    @Override public void onHoldStateChanged(String callId) {
    }
    @Override public void onIncomingCall(PTAPICallBase call) {
      heard.add("incoming " + call.getPhoneAddress().getNumber());
    }
    @Override public void onConnectionQualityChanged(ConnectionQuality quality, NetworkType type) {
    }
    @Override public void onSoundChanged(String callId, boolean isMute, boolean isSpeakerOn) {
    }
    @Override public void onException(Throwable t) {
      heard.add("exception " + t);
    }
    @Override public void onCallEstablished(PTAPICallBase call) {
      // The lowercase "established" keeps this entry distinct from the "<id> ESTABLISHED" state
      // entry, so the first test can check their order.
      heard.add(call.getCallId() + " established");
    }
    @Override public void onCallStatisticsUpdated(String callId, CallStatisticsSnapshot stats) {
    }
    @Override public void onBatteryStateChanged(BatteryInfo batteryInfo) {
    }
    @Override public void onLogEventsFetched(List<LogEvent> logEvents) {
    }
    @Override public void onTyping(String remoteAccountId, boolean isTyping, String appData) {
    }
    @Override public void onMessagePing(String xmpHeaderValue, String appData) {
    }
  };

  /**
   * Only the password and rejectIfCallInProgress vary; every other argument is the same fixed
   * value in each test.
   */
  private static SIPAccountInfo account(String password, boolean rejectIfCallInProgress) {
    return new SIPAccountInfo("5551234", password, "_sip._udp.voice.test", "_sip._tcp.voice.test", "",
        SIPProtocolType.UDP, new Vector<>(), "", "install-1", false, rejectIfCallInProgress, false, false, false,
        false, 0, 0, 0);
  }

  private void register(SIPAccountInfo account) throws Exception {
    // The three-argument task callback does nothing, so no task handed to it with a delay is ever
    // run.
    softphone = new PTAPISoftphone(RuntimeEnvironment.getApplication(), delegate, (task, delay, unit) -> { },
        account, null, "test-agent", "", "", false);
    softphone.registerWithSIPAccountInfo(account);
  }

  /**
   * Polls every 10 ms for up to 5 s and matches whole entries; on timeout the message lists
   * everything heard so far.
   */
  private void awaitHeard(String event) throws InterruptedException {
    long end = System.currentTimeMillis() + 5000;
    while (!heard.contains(event)) {
      assertTrue("not heard: " + event + " in " + heard, System.currentTimeMillis() < end);
      Thread.sleep(10);
    }
  }

  @After
  public void destroy() {
    // The field is still null if a test failed before register built the softphone.
    if (softphone != null) {
      softphone.destroy();
    }
  }

  @Test
  public void registersPlacesACallAndReportsItsStates() throws Exception {
    register(account("secret", false));
    // The expected entry uses RegistrationInfo's own string form, so it matches whatever its
    // toString renders for the SIP URI and transport.
    awaitHeard("registration REGISTERED " + new RegistrationInfo("sip:5551234@_sip._udp.voice.test", "UDP"));

    PTAPICall call = softphone.placeCall(new PhoneAddress("+14155550100"), new PhoneAddress("+14155550111"), false, "t");
    String id = call.getCallId();
    awaitHeard(id + " RINGING");
    Library.answerRemotely(id);
    awaitHeard(id + " ESTABLISHED");
    Library.hangUpRemotely(id, CallDisposition.TERMINATED_BY_REMOTE);
    awaitHeard(id + " TERMINATED");

    // The establishment callback must come immediately before the ESTABLISHED state: if "id
    // established" sits at index 4, "id ESTABLISHED" must sit at 5.
    assertEquals(heard.indexOf(id + " established") + 1, heard.indexOf(id + " ESTABLISHED"));
    assertFalse(softphone.anyCallsInProgress());
  }

  @Test
  public void withoutPasswordItStaysUnregisteredAndPlacesNoCall() throws Exception {
    // With an empty password, registration is reported as NOT_REGISTERED with no info.
    register(account("", false));
    awaitHeard("registration NOT_REGISTERED");
    // placeCall must throw PlaceCallFailedException; if it returns a call instead, fail() ends the
    // test.
    try {
      softphone.placeCall(new PhoneAddress("+14155550100"), new PhoneAddress("+14155550111"), false, "t");
      fail();
    } catch (PlaceCallFailedException expected) {
    }
  }

  @Test
  public void whileACallIsOnNoOtherIsPlacedAndIncomingOnesAreRejected() throws Exception {
    // rejectIfCallInProgress is true, so while the first call is in progress a second outgoing
    // call is refused and incoming calls are turned away.
    register(account("secret", true));
    awaitHeard("registration REGISTERED " + new RegistrationInfo("sip:5551234@_sip._udp.voice.test", "UDP"));
    String id = softphone.placeCall(new PhoneAddress("+14155550100"), new PhoneAddress("+14155550111"), false, "t")
        .getCallId();
    try {
      // The first call is still only ringing here, yet the second placeCall must already be
      // refused.
      softphone.placeCall(new PhoneAddress("+14155550122"), new PhoneAddress("+14155550111"), false, "t");
      fail();
    } catch (PlaceCallFailedException expected) {
    }

    Library.receiveCall("+14155550133");
    // The engine reports in order, so the incoming call has been dealt with once this is heard.
    Library.answerRemotely(id);
    awaitHeard(id + " ESTABLISHED");

    // The rejected incoming call never reached the delegate, and only the first call is listed as
    // active.
    assertFalse(heard.toString(), heard.contains("incoming +14155550133"));
    assertEquals(1, softphone.getActiveCallList().size());
  }
}
