package com.galvidex.textfree.call.fragments;

import static com.galvidex.textfree.call.activities.SignedInBackend.await;
import static com.galvidex.textfree.call.fragments.DialpadFragmentTest.signUpAndRegisterVoice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import app.core.AlertDialogCompat;
import app.core.BillingManager;
import app.core.BillingManagerTest;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.CallScreen;
import com.galvidex.textfree.call.activities.DialpadActivity;
import com.galvidex.textfree.call.activities.GetMinutes;
import com.galvidex.textfree.call.messages.AppOnServer;
import com.galvidex.textfree.call.messages.ServerAccount;
import com.galvidex.textfree.call.services.HapticFeedbackIntentService;
import com.galvidex.textfree.call.voice.managers.VoiceManager;
import com.galvidex.voice.CallDisposition;
import com.galvidex.voice.library.Library;



import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import server.BackendServer;

/**
 * The rules of a call in progress: keypad presses reach the far end as DTMF tones, and a call the server refuses
 * for lack of minutes keeps the call screen with the warning that leads to the minutes screen.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CallRulesTest {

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

  /** Opens the call screen the dialpad started for the number typed on its keys. */
  private static CallScreen dial(int... keys) throws Exception {
    final int calls = Library.getCallIds().length;
    DialpadActivity dialpad = Robolectric.buildActivity(DialpadActivity.class, new Intent()).setup().get();
    for (int key : keys) {
      dialpad.findViewById(key).performClick();
    }
    assertEquals("4155550100", ((TextView) dialpad.findViewById(R.id.dialpad_number)).getText().toString());
    dialpad.findViewById(R.id.dialpad_call).performClick();
    Intent next = null;
    for (int i = 0; i < 250 && next == null; i++) {
      ShadowLooper.idleMainLooper();
      for (Intent started; (started = shadowOf(dialpad).getNextStartedActivity()) != null; ) {
        if (CallScreen.class.getName().equals(started.getComponent().getClassName())) {
          next = started;
        }
      }
      Thread.sleep(20);
    }
    assertTrue("call screen", next != null);
    CallScreen screen = Robolectric.buildActivity(CallScreen.class, next).setup().get();
    await("engine call", () -> Library.getCallIds().length > calls);
    return screen;
  }

  private static final int[] NUMBER = {R.id.dialkey_four, R.id.dialkey_one, R.id.dialkey_five, R.id.dialkey_five,
      R.id.dialkey_five, R.id.dialkey_five, R.id.dialkey_zero, R.id.dialkey_one, R.id.dialkey_zero, R.id.dialkey_zero};

  private static String lastCallId() {
    String[] ids = Library.getCallIds();
    return ids[ids.length - 1];
  }

  /** The started feedback services are run as Android runs an IntentService, each to its end. */
  private static void runFeedbackServices() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
      if (!HapticFeedbackIntentService.class.getName().equals(started.getComponent().getClassName())) {
        continue;
      }
      ServiceController<HapticFeedbackIntentService> service =
          Robolectric.buildService(HapticFeedbackIntentService.class, started).create().startCommand(0, 1);
      await("tone handled", () -> shadowOf(service.get()).isStoppedBySelf());
      service.destroy();
    }
  }

  @Test
  public void keypadTonesReachTheFarEndAndACallRefusedForLackOfMinutesOffersMinutes() throws Exception {
    // The store is there with nothing bought, so the minutes screen can open.
    BillingManagerTest.dropManager();
    BillingManagerTest.bindStore(RuntimeEnvironment.getApplication());
    signUpAndRegisterVoice();
    await("billing setup", () -> BillingManager.getInstance().isReady());

    // DTMF: presses on the dialpad before the call only play here; in the call they go to the far end.
    CallScreen screen = dial(NUMBER);
    runFeedbackServices();
    String id = lastCallId();
    Library.answerRemotely(id);
    await("keypad enabled on the established call", () -> screen.findViewById(R.id.dialpad).isEnabled());
    screen.findViewById(R.id.dialkey_five).performClick();
    screen.findViewById(R.id.dialkey_diez).performClick();
    runFeedbackServices();
    await("tones heard", () -> "5#".equals(Library.getDTMFHeard(id)));
    screen.findViewById(R.id.end_call).performClick();
    await("call ended", () -> !VoiceManager.getInstance().isCallInProgress());

    // Out of minutes: the server refuses the next call; the call screen stays with the warning, whose button opens
    // the minutes screen. (It runs here: the app's login and voice start happen once per process.)
    CallScreen refused = dial(NUMBER);
    Library.hangUpRemotely(lastCallId(), CallDisposition.TERMINATED_BY_NO_BALANCE);
    await("insufficient minutes warning",
        () -> refused.getSupportFragmentManager().findFragmentByTag("insufficient_balance_dialog") != null);
    assertFalse(VoiceManager.getInstance().isCallInProgress());
    assertFalse("the call screen stays for the warning", refused.isFinishing());
    DialogFragment warning = (DialogFragment) refused.getSupportFragmentManager().findFragmentByTag("insufficient_balance_dialog");
    assertEquals(refused.getString(R.string.message_not_enough_calling_minutes),
        String.valueOf(warning.getArguments().getCharSequence("message")));

    ((AlertDialogCompat) warning.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    ShadowActivity.IntentForResult minutes = shadowOf(refused).getNextStartedActivityForResult();
    assertEquals(GetMinutes.class.getName(), minutes.intent.getComponent().getClassName());
    // Back from the minutes screen with none bought, the call screen closes.
    shadowOf(refused).receiveResult(minutes.intent, Activity.RESULT_CANCELED, null);
    assertTrue(refused.isFinishing());
  }
}
