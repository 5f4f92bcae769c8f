package com.galvidex.textfree.call.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;

import app.core.ContactDataAccess;
import app.core.GcmRegistrar;
import app.core.ProfileRequest;

import com.galvidex.common.store.Preferences;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.SignedInBackend;
import com.galvidex.textfree.call.app.TFService;
import com.galvidex.textfree.call.messages.ServerAccount;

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
 * arrives for a signed-in user is dispatched by its feature code.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GCMReceiverTest {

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
    ComponentName gcm = new ComponentName("com.google.android.gms", "com.google.android.gms.gcm.GcmService");
    shadowOf(app.getPackageManager()).addServiceIfNotPresent(gcm);
    shadowOf(app.getPackageManager()).addIntentFilterForService(gcm, new IntentFilter("com.google.android.c2dm.intent.REGISTER"));

    assertTrue(GcmRegistrar.getInstance().requestRegistration("Login"));
    Intent register = shadowOf(app).getNextStartedService();
    while (register != null && !"com.google.android.c2dm.intent.REGISTER".equals(register.getAction())) {
      register = shadowOf(app).getNextStartedService();
    }
    assertNotNull("no registration request sent", register);
    assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
    assertEquals(app.getString(R.string.gcm_sender_id), register.getStringExtra("sender"));
    assertFalse("a second request while one is pending", GcmRegistrar.getInstance().requestRegistration("Login"));

    Intent reply = new Intent("com.google.android.c2dm.intent.REGISTRATION");
    reply.putExtra("registration_id", "reg-7f3a");
    new GCMReceiver().onReceive(app, reply);
    assertEquals("reg-7f3a", Preferences.Gcm.getRegistrationId());
    assertFalse(GcmRegistrar.getInstance().registering);
    assertFalse("an id is stored already", GcmRegistrar.getInstance().requestRegistration("Login"));

    String onServer = null;
    for (int i = 0; i < 20 && !"reg-7f3a".equals(onServer); i++) {
      Thread.sleep(100);
      Message profile = ServerAccount.send(new ProfileRequest(TFService.getTFInstance().getProfile()), 1021);
      onServer = ((JSONObject) profile.obj).optString("notificationToken");
    }
    assertEquals("reg-7f3a", onServer);
  }

  /** A push of a text message from 4155550126, as the host hands it over. */
  private static Intent textPush(String messageId, String message) {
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
    int before = ContactDataAccess.countUnreadItemsNative();
    Intent push = textPush("m-1", "are you coming?");
    push.putExtra("fullMessage", "{\"messageText\":\"are you coming?\"}");
    new GCMReceiver().onReceive(app, push);

    int unread = before;
    for (int i = 0; i < 50 && unread == before; i++) {
      Thread.sleep(100);
      ShadowLooper.idleMainLooper();
      unread = ContactDataAccess.countUnreadItemsNative();
    }
    assertEquals(before + 1, unread);
    assertTrue("a push switches the poller off", Preferences.Connection.isGcmMode());
    assertEquals(1L, Preferences.Notifications.getGcmCount());
  }

  @Test
  public void pushForASignedOutUserIsOnlyCounted() throws Exception {
    TFService.getTFInstance().clear();
    int before = ContactDataAccess.countUnreadItemsNative();
    Intent push = textPush("m-2", "hello");
    new GCMReceiver().onReceive(app, push);
    for (int i = 0; i < 10; i++) {
      Thread.sleep(50);
      ShadowLooper.idleMainLooper();
    }
    assertEquals(1L, Preferences.Notifications.getGcmCount());
    assertFalse(Preferences.Connection.isGcmMode());
    assertEquals(before, ContactDataAccess.countUnreadItemsNative());
  }
}
