package com.galvidex.textfree.call.fragments;

import static com.galvidex.textfree.call.activities.SignedInBackend.await;
import static com.galvidex.textfree.call.messages.AppOnServer.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.core.AuthManager;
import app.core.AvailablePhoneNumbersRequest;
import app.core.Request;
import app.core.DialogHelper;
import app.core.EmergencyCallDialog;
import app.core.PhoneNumberVerificationRequest;
import app.core.ProfileRequest;
import app.core.RegisterAccountRequest;
import app.core.UsernamePasswordRequest;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.CallScreen;
import com.galvidex.textfree.call.activities.CallSummaryActivity;
import com.galvidex.textfree.call.activities.ConversationActivity;
import com.galvidex.textfree.call.activities.DialpadActivity;
import com.galvidex.textfree.call.activities.InboxActivity;
import com.galvidex.textfree.call.activities.TFSplash;
import com.galvidex.textfree.call.app.TFService;
import com.galvidex.textfree.call.contacts.DeviceContacts;
import com.galvidex.textfree.call.messages.AppOnServer;
import com.galvidex.textfree.call.messages.ServerAccount;
import com.galvidex.textfree.call.voice.managers.VoiceManager;
import com.galvidex.voice.CallDisposition;
import com.galvidex.voice.client.PTAPIService;
import com.galvidex.voice.library.Library;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.stream.Collectors;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import server.BackendServer;

/**
 * Calls (V1-V4): a number dialed goes through the call checks to the call screen, the engine and the server, and is
 * muted and ended there; an incoming call is answered on the call screen, kept on the server as answered and summed up
 * when it ends.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DialpadFragmentTest {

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
    // The voice manager lives as long as the process: the next test's application makes its own (one more made in
    // this test's would take the engine's reports a second time).
    set(VoiceManager.class, null, "instance", null);
    // So do the service and the request layer: the next test starts signed out.
    TFService.getTFInstance().clear();
    AuthManager.getInstance().reset();
  }

  private static void set(Class<?> type, Object owner, String name, Object value) throws Exception {
    Field field = type.getDeclaredField(name);
    field.setAccessible(true);
    field.set(owner, value);
  }

  static Message send(Request request, int what) throws Exception {
    Message msg = ServerAccount.send(request, what);
    assertEquals(String.valueOf(msg.obj), 0, msg.arg1);
    return msg;
  }

  /**
   * Signs up with a number the way the account screens do; the app then logs in, fetches its SIP account and
   * starts the voice service, which is run here as Android would run it, until the softphone is registered. Returns
   * the launcher screen it started from.
   */
  static ActivityController<TFSplash> signUpAndRegisterVoice() throws Exception {
    ActivityController<TFSplash> splash = Robolectric.buildActivity(TFSplash.class, new Intent(Intent.ACTION_MAIN)).setup();
    send(new RegisterAccountRequest("c1", "i1", "udid-1", "robolectric", "Ann", "Lee",
        "ann@example.com", "secret1", "US", "android-1", "email"), 1047);
    send(new ProfileRequest(TFService.getTFInstance().getProfile()), 1021);
    send(new UsernamePasswordRequest("ann", "secret1", "ann@example.com"), 1016);
    Message listed = send(new AvailablePhoneNumbersRequest("415", 0), 2094);
    String number = ((AvailablePhoneNumbersRequest.AvailableNumbersResult) listed.obj).getPhoneNumbers().get(0);
    send(new PhoneNumberVerificationRequest(number, false), 2095);
    registerVoice();
    return splash;
  }

  /** Runs the voice service the app started as Android would run it, until the softphone is registered. */
  private static void registerVoice() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    await("voice service started", () -> {
      Intent started = shadowOf(app).peekNextStartedService();
      while (started != null && (started.getComponent() == null || !PTAPIService.class.getName().equals(started.getComponent().getClassName()))) {
        shadowOf(app).getNextStartedService();
        started = shadowOf(app).peekNextStartedService();
      }
      return started != null;
    });
    Robolectric.buildService(PTAPIService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    await("softphone registered", () -> VoiceManager.getInstance().isReady());
    // What the splash screen opened at the start is left behind.
    while (shadowOf(app).getNextStartedActivity() != null) {
    }
  }

  @Test
  public void aNumberDialedIsCalledThroughTheCallScreen() throws Exception {
    // The caller of the incoming call below is in the phone's address book, synced at the app's start.
    DeviceContacts.install().addPerson("Cleo", "Park", "+1 415-555-0133");
    DeviceContacts.runStartedSyncs();
    signUpAndRegisterVoice();

    DialpadActivity dialpad = Robolectric.buildActivity(DialpadActivity.class,
        new Intent().putExtra(DialpadFragment.KEY_PHONE_NUMBER, "4155550100")).setup().get();
    shown(dialpad.findViewById(R.id.dialpad_call)).performClick();
    await("call screen", () -> shadowOf(dialpad).peekNextStartedActivity() != null);
    Intent next = shadowOf(dialpad).getNextStartedActivity();
    assertEquals(CallScreen.class.getName(), next.getComponent().getClassName());
    CallScreen screen = Robolectric.buildActivity(CallScreen.class, next).setup().get();

    await("engine call", () -> Library.getCallIds().length == 1);
    String id = Library.getCallIds()[0];
    Library.answerRemotely(id);
    await("call begun on the server", () -> logged("voice/call/begin") && logged("call/established"));
    assertTrue(VoiceManager.getInstance().isCallActive());
    // The ongoing-call notification (V3) names the number called, until the call ends.
    await("call notification", () -> callNotification().contains("4155550100"));

    // In the call (V3): mute, then end it from the call screen.
    shown(screen.findViewById(R.id.mute_call)).performClick();
    await("muted", () -> VoiceManager.getInstance().isMuted());
    shown(screen.findViewById(R.id.end_call)).performClick();
    await("call ended", () -> !VoiceManager.getInstance().isCallInProgress());
    assertEquals("", callNotification());

    // A call coming in (V2) opens the call screen, which answers it; the far end then hangs up. (It runs here:
    // the app's login and voice start happen once per process.)
    String incoming = Library.receiveCall("+14155550133");
    await("incoming call screen", () -> shadowOf(dialpad).peekNextStartedActivity() != null);
    Intent ringing = shadowOf(dialpad).getNextStartedActivity();
    assertEquals(CallScreen.class.getName(), ringing.getComponent().getClassName());
    assertEquals(incoming, ringing.getStringExtra("call_id"));
    CallScreen incomingScreen = Robolectric.buildActivity(CallScreen.class, ringing).setup().get();
    // the caller's initials show on her avatar
    TextView initials = shown((TextView) incomingScreen.findViewById(R.id.tv_text));
    assertEquals("CP", initials.getText().toString());
    Rect avatar = new Rect();
    Rect seen = new Rect();
    shown(incomingScreen.findViewById(R.id.iv_background)).getGlobalVisibleRect(avatar);
    initials.getGlobalVisibleRect(seen);
    assertTrue(avatar + " holds " + seen, avatar.contains(seen));
    shown(incomingScreen.findViewById(R.id.answer)).performClick();
    await("answered", () -> VoiceManager.getInstance().isCallActive());
    await("answered call notification", () -> callNotification().contains("Cleo Park"));
    // The first call ended muted; this one starts unmuted, so its mute button mutes it.
    await("the answered call's controls", () -> incomingScreen.findViewById(R.id.mute_call) != null);
    // A finger on its Mute bar's lower middle, next to the turned End call, mutes it and the call goes on.
    View mute = shown(incomingScreen.findViewById(R.id.mute_call));
    int[] at = new int[2];
    mute.getLocationInWindow(at);
    for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
      incomingScreen.getWindow().getDecorView().dispatchTouchEvent(
          MotionEvent.obtain(0, 0, action, at[0] + mute.getWidth() / 2f, at[1] + mute.getHeight() - 4, 0));
    }
    await("the answered call muted", () -> VoiceManager.getInstance().isMuted());
    assertTrue(VoiceManager.getInstance().isCallActive());
    endCallClear(incomingScreen);
    // A few seconds in, it shows the call's time (the engine counts it in real seconds, the app refreshes by its clock).
    await("the call's time on its notification", () -> {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
      return callNotification().matches(".* 0:(0[3-9]|[1-5][0-9])");
    });
    // The server knows the answered call by the id it was begun under: it is kept as answered, not missed.
    String userId = TFService.getTFInstance().getProfile().getUserId();
    await("answered on the server", () -> server.getBackend().getCalls(userId).stream()
        .anyMatch(call -> "inbound".equals(((Map<?, ?>) call).get("type"))));
    Library.hangUpRemotely(incoming, CallDisposition.TERMINATED_BY_REMOTE);
    await("incoming call ended", () -> !VoiceManager.getInstance().isCallInProgress());
    assertEquals("", callNotification());
    // Its end reaches the server with its length.
    await("the answered call's length on the server", () -> server.getBackend().getCalls(userId).stream()
        .anyMatch(call -> "inbound".equals(((Map<?, ?>) call).get("type"))
            && ((Number) ((Map<?, ?>) call).get("duration")).longValue() > 0));
    // Begun once, it is kept once: not also as missed.
    assertEquals("[inbound]", String.valueOf(server.getBackend().getCalls(userId).stream()
        .map(call -> ((Map<?, ?>) call).get("type")).filter(type -> !"outgoing".equals(type)).collect(Collectors.toList())));

    // Its summary (V4) shows the caller, when the call began and how long it was.
    Intent[] summary = new Intent[1];
    await("call summary", () -> {
      for (Intent started; summary[0] == null
          && (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
        summary[0] = CallSummaryActivity.class.getName().equals(started.getComponent().getClassName()) ? started : null;
      }
      return summary[0] != null;
    });
    assertTrue(summary[0].getLongExtra("call_start_time", 0) > 0 && summary[0].getLongExtra("call_duration", -1) >= 0);
    CallSummaryActivity summed = Robolectric.buildActivity(CallSummaryActivity.class, summary[0]).setup().get();
    View summaryScreen = summed.getWindow().getDecorView();
    ArrayList<View> named = new ArrayList<View>();
    await("the caller on the summary", () -> {
      summaryScreen.findViewsWithText(named, "555-0133", View.FIND_VIEWS_WITH_TEXT);
      return !named.isEmpty();
    });
    // The caller is a device contact: its favourite button makes it a favourite.
    shown(summaryScreen.findViewById(R.id.add_or_favorite_contact)).performClick();
    ArrayList<View> favourited = new ArrayList<View>();
    await("favourited on the summary", () -> {
      summaryScreen.findViewsWithText(favourited, summed.getString(R.string.call_summary_unfavorite), View.FIND_VIEWS_WITH_TEXT);
      return !favourited.isEmpty();
    });

    // Its redial opens the call screen, which calls the caller back.
    shown(summaryScreen.findViewById(R.id.redial_btn)).performClick();
    CallScreen redial = Robolectric.buildActivity(CallScreen.class, shadowOf(summed).getNextStartedActivity()).setup().get();
    await("the call back", () -> VoiceManager.getInstance().isCallInProgress());
    endCallClear(redial);
    assertTrue(VoiceManager.getInstance().getCurrentCall().getPhoneAddress().getNumber().endsWith("4155550133"));

    // M1: the call back ends; a call from her is missed. Synced, her conversation opens on the phone's
    // window with a row for each call: the answered one, the call back and the missed one.
    await("the call back in the engine", () -> Library.getCallIds().length == 3);
    String back = Library.getCallIds()[2];
    Library.answerRemotely(back);
    await("the call back on the server", () -> server.getBackend().getCalls(userId).stream()
        .anyMatch(call -> "14155550133".equals(((Map<?, ?>) call).get("toPhone"))));
    shown(redial.findViewById(R.id.end_call)).performClick();
    await("the call back ended", () -> !VoiceManager.getInstance().isCallInProgress());
    server.getBackend().missCall(userId, "+14155550133");
    View calls = Robolectric.buildActivity(ConversationActivity.class, ServerAccount.syncedConversation("14155550133"))
        .setup().get().findViewById(R.id.rv_conversation);
    for (String call : new String[] {"Called you (", "Outgoing call (", "Missed call"}) {
      ArrayList<View> row = new ArrayList<View>();
      calls.findViewsWithText(row, call, View.FIND_VIEWS_WITH_TEXT);
      assertEquals(call, 1, row.size());
      AppOnServer.shown(row.get(0));
    }
    // The answered call reads with its length.
    ArrayList<View> answered = new ArrayList<View>();
    calls.findViewsWithText(answered, "Called you (", View.FIND_VIEWS_WITH_TEXT);
    String read = ((TextView) answered.get(0)).getText().toString();
    assertTrue(read, read.matches("Called you \\(0:0[1-9]\\)"));
  }

  /**
   * A restart with the user the sign-up stored (V1): the new process holds no session, voice manager or login of
   * its own; the splash routes to the inbox, whose entry does the login-time work, and a number dialed on the
   * dialpad opened from there reaches the engine.
   */
  @Test
  public void aNumberDialedAfterARestartReachesTheEngine() throws Exception {
    // The earlier process: the sign-up, then the app left.
    signUpAndRegisterVoice().pause().stop().destroy();
    // What the process held beyond what the app stored is gone: the session, the voice manager, its login check.
    AuthManager.getInstance().reset();
    set(VoiceManager.class, null, "instance", null);
    set(TFService.class, TFService.getTFInstance(), "loginChecked", false);

    TFSplash splash = Robolectric.buildActivity(TFSplash.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    Intent inbox = shadowOf(splash).getNextStartedActivity();
    assertEquals(InboxActivity.class.getName(), inbox.getComponent().getClassName());
    InboxActivity shown = Robolectric.buildActivity(InboxActivity.class, inbox).setup().get();
    registerVoice();
    shadowOf(shown).clickMenuItem(R.id.show_dialpad);
    DialpadActivity dialpad = Robolectric.buildActivity(DialpadActivity.class, shadowOf(shown).getNextStartedActivity()).setup().get();
    ((TextView) shown(dialpad.findViewById(R.id.dialpad_number))).setText("4155550100");
    int calls = Library.getCallIds().length;
    shown(dialpad.findViewById(R.id.dialpad_call)).performClick();
    await("call screen", () -> shadowOf(dialpad).peekNextStartedActivity() != null);
    Robolectric.buildActivity(CallScreen.class, shadowOf(dialpad).getNextStartedActivity()).setup();
    await("engine call", () -> Library.getCallIds().length == calls + 1);
  }

  /** The call checks: an emergency number gets the emergency dialog and the user's own number is refused; no call starts. */
  @Test
  public void emergencyAndOwnNumbersStartNoCall() throws Exception {
    Robolectric.buildActivity(TFSplash.class, new Intent(Intent.ACTION_MAIN)).setup();
    TFService.getTFInstance().getProfile().setPingerNumber("14155550111");
    Application app = RuntimeEnvironment.getApplication();
    while (shadowOf(app).getNextStartedActivity() != null) {
    }

    DialpadActivity emergency = Robolectric.buildActivity(DialpadActivity.class,
        new Intent().putExtra(DialpadFragment.KEY_PHONE_NUMBER, "911")).setup().get();
    emergency.findViewById(R.id.dialpad_call).performClick();
    await("emergency dialog", () -> dialogShown(emergency, EmergencyCallDialog.class));
    // its OK hands the number to the phone's dialer, as the dialog says
    ((android.support.v7.app.AlertDialog) ((DialogFragment) lastDialog(emergency)).getDialog())
        .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    Intent dialer = shadowOf(emergency).getNextStartedActivity();
    while (dialer != null && !Intent.ACTION_DIAL.equals(dialer.getAction())) {
      dialer = shadowOf(emergency).getNextStartedActivity();
    }
    assertEquals("tel:911", dialer == null ? null : String.valueOf(dialer.getData()));

    DialpadActivity own = Robolectric.buildActivity(DialpadActivity.class,
        new Intent().putExtra(DialpadFragment.KEY_PHONE_NUMBER, "(415) 555-0111")).setup().get();
    own.findViewById(R.id.dialpad_call).performClick();
    await("cannot call yourself", () -> dialogShown(own, DialogHelper.MessageDialog.class));
    assertTrue(String.valueOf(own.getSupportFragmentManager().getFragments()),
        String.valueOf(((DialogFragment) lastDialog(own)).getArguments().getCharSequence("message"))
            .equals(own.getString(R.string.cannot_call_yourself, own.getString(R.string.app_name))));
    for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
      assertFalse(started.toString(), CallScreen.class.getName().equals(started.getComponent().getClassName()));
    }
  }

  /**
   * The call screen's End call is shown with a size, clear of the avatar and the name; its turned box (worked out
   * from its frame and its turn about its centre: Robolectric's visible rect of a turned view is a strip) lies inside
   * its parent and clear of Mute.
   */
  private static void endCallClear(CallScreen screen) {
    Rect end = new Rect();
    View button = shown(screen.findViewById(R.id.end_call));
    double cos = Math.abs(Math.cos(Math.toRadians(button.getRotation())));
    double sin = Math.abs(Math.sin(Math.toRadians(button.getRotation())));
    int dx = (int) Math.ceil((button.getWidth() * (cos - 1) + button.getHeight() * sin) / 2);
    int dy = (int) Math.ceil((button.getWidth() * sin + button.getHeight() * (cos - 1)) / 2);
    Rect box = new Rect(button.getLeft() - dx, button.getTop() - dy, button.getRight() + dx, button.getBottom() + dy);
    View parent = (View) button.getParent();
    View mute = screen.findViewById(R.id.mute_call);
    assertTrue(box + " in its parent", new Rect(0, 0, parent.getWidth(), parent.getHeight()).contains(box));
    assertFalse(box + " over Mute", Rect.intersects(box, new Rect(mute.getLeft(), mute.getTop(), mute.getRight(), mute.getBottom())));
    for (int id : new int[] {R.id.iv_background, R.id.display_name}) {
      Rect other = new Rect();
      shown(screen.findViewById(id)).getGlobalVisibleRect(other);
      button.getGlobalVisibleRect(end); // read with the other's rect, no looper run between the two reads
      assertFalse(end + " over " + other, Rect.intersects(end, other));
    }
  }

  /** Whom the ongoing-call notification shows the call with, and its time; empty when none is shown. */
  private static String callNotification() {
    Application app = RuntimeEnvironment.getApplication();
    Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    View views = shown == null ? null : shown.contentView.apply(app, new FrameLayout(app));
    return views == null ? ""
        : ((TextView) views.findViewById(R.id.sender)).getText() + " " + ((TextView) views.findViewById(R.id.time_stamp)).getText();
  }

  private static Fragment lastDialog(DialpadActivity activity) {
    Fragment last = null;
    for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
      if (f instanceof DialogFragment) {
        last = f;
      }
    }
    return last;
  }

  private static boolean dialogShown(DialpadActivity activity, Class<?> type) {
    return type.isInstance(lastDialog(activity));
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
