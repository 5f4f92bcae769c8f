package com.galvidex.textfree.call.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;

import app.core.ContactDataAccess;
import app.core.EventBus;
import app.core.GcmRegistrar;
import app.core.ProfileRequest;

import com.galvidex.common.store.Preferences;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.SignedInBackend;
import com.galvidex.textfree.call.app.TFService;
import com.galvidex.textfree.call.messages.ServerAccount;
import com.galvidex.textfree.call.push.PushNotificationAlarmReciever;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Push (P1, P2): the registration id the host hands back is stored and posted with the profile; a push that
 * arrives for a signed-in user is dispatched by its feature code. P11/D7: a test push is tracked and a push that
 * asks for it is reported received.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GCMReceiverTest {

  /**
   * Created fresh in signIn and stopped in stop; its server's backend supplies the logs and
   * recorded pushes that the later tests read.
   */
  private SignedInBackend backend;
  private Application app;

  @Before
  public void signIn() throws Exception {
    app = RuntimeEnvironment.getApplication();
    backend = SignedInBackend.start();
  }

  @After
  public void stop() {
    backend.stop();
  }

  @Test
  public void registrationIdIsStoredAndPostedWithTheProfile() throws Exception {
    // Adds a service with a filter for the REGISTER action to the shadow package manager, so the
    // registrar's intent resolves to something it can start.
    ComponentName gcm = new ComponentName("com.google.android.gms", "com.google.android.gms.gcm.GcmService");
    shadowOf(app.getPackageManager()).addServiceIfNotPresent(gcm);
    shadowOf(app.getPackageManager()).addIntentFilterForService(gcm, new IntentFilter("com.google.android.c2dm.intent.REGISTER"));

    assertTrue(GcmRegistrar.getInstance().requestRegistration("Login"));
    // Other services may be started before the registration request, so these are skipped; a null
    // means the started-service queue ran out without a REGISTER.
    Intent register = shadowOf(app).getNextStartedService();
    while (register != null && !"com.google.android.c2dm.intent.REGISTER".equals(register.getAction())) {
      register = shadowOf(app).getNextStartedService();
    }
    assertNotNull("no registration request sent", register);
    assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
    assertEquals(app.getString(R.string.gcm_sender_id), register.getStringExtra("sender"));
    // The first request is still pending, so a second one is refused.
    assertFalse("a second request while one is pending", GcmRegistrar.getInstance().requestRegistration("Login"));

    Intent reply = new Intent("com.google.android.c2dm.intent.REGISTRATION");
    reply.putExtra("registration_id", "reg-7f3a");
    new GCMReceiver().onReceive(app, reply);
    assertEquals("reg-7f3a", Preferences.Gcm.getRegistrationId());
    assertFalse(GcmRegistrar.getInstance().registering);
    // The reply cleared the pending flag, but a request is still refused because an id is now
    // stored.
    assertFalse("an id is stored already", GcmRegistrar.getInstance().requestRegistration("Login"));

    String onServer = null;
    // The id reaches the server asynchronously, so this polls for up to 300 × 100 ms = 30 s,
    // re-sending the profile request each time and reading notificationToken from the answer.
    for (int i = 0; i < 300 && !"reg-7f3a".equals(onServer); i++) {
      Thread.sleep(100);
      Message profile = ServerAccount.send(new ProfileRequest(TFService.getTFInstance().getProfile()), 1021);
      onServer = ((JSONObject) profile.obj).optString("notificationToken");
    }
    assertEquals("reg-7f3a", onServer);
  }

  /** A push of a text message from 4155550126, as the host hands it over. */
  public static Intent textPush(String messageId, String message) {
    // The timestamp is sent in whole seconds; for example, 12345 ms becomes "12".
    Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
    push.putExtra("fc", "im");
    push.putExtra("sid", "4155550126");
    push.putExtra("sType", "1");
    push.putExtra("messageId", messageId);
    push.putExtra("timestamp", String.valueOf(System.currentTimeMillis() / 1000L));
    push.putExtra("message", message);
    return push;
  }

  @Test
  public void incomingMessagePushIsStoredAsUnread() throws Exception {
    // Counts relative to the starting value, so unread items left by earlier work do not affect
    // the check.
    int before = ContactDataAccess.countUnreadItemsNative();
    Intent push = textPush("m-1", "are you coming?");
    push.putExtra("fullMessage", "{\"messageText\":\"are you coming?\"}");
    // a picture field with no picture in it leaves the push a text
    push.putExtra("pictureUrl", "[]");
    new GCMReceiver().onReceive(app, push);

    int unread = before;
    // Polls for up to 30 s, idling the main looper so work the receiver posted there can run and
    // store the item.
    for (int i = 0; i < 300 && unread == before; i++) {
      Thread.sleep(100);
      ShadowLooper.idleMainLooper();
      unread = ContactDataAccess.countUnreadItemsNative();
    }
    assertEquals(before + 1, unread);
    // This push is the one the receiver counted, and it switched the app to push mode.
    assertTrue("a push switches the poller off", Preferences.Connection.isGcmMode());
    assertEquals(1L, Preferences.Notifications.getGcmCount());
    // the one text is notified with its own text (instant reply is on, as by default)
    NotificationManager shown = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    SignedInBackend.await("the text's notification", () -> !shadowOf(shown).getAllNotifications().isEmpty());
    assertEquals("are you coming?", String.valueOf(shadowOf(shown).getAllNotifications().get(0).extras.get(Notification.EXTRA_TEXT)));
  }

  /** The server's log entry of the given name whose body holds the given value, once there (30 s at most). */
  private Map<String, Object> awaitLog(String name, String key, Object value) throws InterruptedException {
    // Makes 300 passes at 100 ms each. Values are compared as strings, so a numeric body value
    // matches the text of the expected value.
    for (int i = 0; i < 300; i++) {
      for (Map<String, Object> entry : backend.server.getBackend().getLogs()) {
        if (name.equals(entry.get("name")) && String.valueOf(value).equals(String.valueOf(((Map<?, ?>) entry.get("body")).get(key)))) {
          return entry;
        }
      }
      Thread.sleep(100);
      ShadowLooper.idleMainLooper();
    }
    // The failure message lists every log entry, so a mismatch in name or key can be seen.
    throw new AssertionError("no " + name + " with " + key + " " + value + " in " + backend.server.getBackend().getLogs());
  }

  @Test
  public void testPushIsTrackedAndAReportedPushIsLogged() throws Exception {
    // Stores an id first, so the test push the server records is addressed to it.
    Intent registered = new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-9c1d");
    new GCMReceiver().onReceive(app, registered);
    AtomicBoolean answered = new AtomicBoolean();
    EventBus.getInstance().addListener(2147, (request, message) -> answered.set(true));

    // The alarm receiver's retry action starts the test push; the listener on 2147 marks when its
    // answer arrives.
    new PushNotificationAlarmReciever().onReceive(app, new Intent(PushNotificationAlarmReciever.ACTION_RETRY_GCM_TEST_PUSH));
    SignedInBackend.await("the push test's answer", answered::get);
    Map<String, Object> sent = backend.server.getBackend().getPushes().get(0);
    assertEquals("reg-9c1d", sent.get("token"));
    Intent testPush = new Intent("com.google.android.c2dm.intent.RECEIVE");
    // The recorded push's data is copied as string extras into a RECEIVE intent, replaying it the
    // way the host delivers a push.
    for (Map.Entry<?, ?> field : ((Map<?, ?>) sent.get("data")).entrySet()) {
      testPush.putExtra(String.valueOf(field.getKey()), String.valueOf(field.getValue()));
    }
    new GCMReceiver().onReceive(app, testPush);
    Map<String, Object> tracked = awaitLog("test/pushNotification/tracking2", "testId", testPush.getStringExtra("message"));
    assertEquals(0L, ((Map<?, ?>) tracked.get("body")).get("pushTimedout"));

    // reportNotification set to "1" makes the receiver log the push as received, with its fields,
    // including messageId, in the payload.
    new GCMReceiver().onReceive(app, textPush("m-3", "see you").putExtra("reportNotification", "1"));
    Map<String, Object> received = awaitLog("log/pushNotification/received", "type", "GCM");
    assertEquals("m-3", ((Map<?, ?>) ((Map<?, ?>) received.get("body")).get("payload")).get("messageId"));
  }

  @Test
  public void pushForASignedOutUserIsOnlyCounted() throws Exception {
    // Signs the user out, so the push that follows reaches a signed-out app.
    TFService.getTFInstance().clear();
    int before = ContactDataAccess.countUnreadItemsNative();
    Intent push = textPush("m-2", "hello");
    new GCMReceiver().onReceive(app, push);
    // There is no outcome to wait for, so the looper is run ten times over about 0.5 s to let any
    // stray work show up before the checks.
    for (int i = 0; i < 10; i++) {
      Thread.sleep(50);
      ShadowLooper.idleMainLooper();
    }
    // The push is counted, but it neither switches the app to push mode nor stores an unread item.
    assertEquals(1L, Preferences.Notifications.getGcmCount());
    assertFalse(Preferences.Connection.isGcmMode());
    assertEquals(before, ContactDataAccess.countUnreadItemsNative());
  }
}
