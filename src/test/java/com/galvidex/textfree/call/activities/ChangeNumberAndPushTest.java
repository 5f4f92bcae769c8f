package com.galvidex.textfree.call.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Message;
import android.widget.EditText;
import android.widget.ListView;

import app.core.AuthManager;
import app.core.AvailablePhoneNumbersRequest;
import app.core.PhoneNumberVerificationRequest;
import app.core.RegisterAccountRequest;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.app.TFService;

import com.galvidex.textfree.call.messages.PingerCommunicationsService;
import com.galvidex.textfree.call.messages.ServerAccount;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.galvidex.textfree.call.gcm.GCMReceiver;
import com.galvidex.textfree.call.messages.AppOnServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.annotation.ConscryptMode;

import server.BackendServer;

/**
 * A10 completed (the picked number replaces the account's number; a second change is denied, its Contact support
 * e-mails support), and the push feature dispatch (P2).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ChangeNumberAndPushTest {

  private BackendServer server;
  private String userId;
  private String firstNumber;
  private ActivityController<TFSplash> splash;

  @Before
  public void signUpWithANumber() throws Exception {
    server = BackendServer.start();
    ServerAccount.pointAt(server);
    splash = Robolectric.buildActivity(TFSplash.class, new Intent(Intent.ACTION_MAIN)).setup();
    Message registered = new RegisterAccountRequest("c1", "i1", "udid-1", "robolectric", "Ann", "Lee",
        "ann@example.com", "secret12", "US", "android-1", "email").send();
    assertEquals(String.valueOf(registered.obj), 0, registered.arg1);
    userId = AuthManager.getInstance().getUserId();
    Message listed = new AvailablePhoneNumbersRequest("415", 0).send();
    firstNumber = ((AvailablePhoneNumbersRequest.AvailableNumbersResult) listed.obj).getPhoneNumbers().get(0);
    Message assigned = new PhoneNumberVerificationRequest("+" + firstNumber, true).send();
    assertEquals(String.valueOf(assigned.obj), 0, assigned.arg1);
    // signed in under a login name, as a login leaves the profile
    TFService.getTFInstance().getProfile().setUserIds(userId, null);
    TFService.getTFInstance().getProfile().setUsername("ann");
  }

  @After
  public void stop() throws Exception {
    AppOnServer.awaitBackgroundWork();
    server.stop();
  }

  /** A10: in change mode the picked number is sent as a change; the server holds it and the picker closes. */
  @Test
  public void pickedNumberReplacesTheAccountNumber() throws Exception {
    Intent intent = new Intent().putExtra("change_number", true);
    final TfAssignNumber assign = Robolectric.buildActivity(TfAssignNumber.class, intent).setup().get();
    ((EditText) assign.findViewById(R.id.et_code_area)).setText("415");
    final ListView list = (ListView) assign.findViewById(android.R.id.list);
    SignedInBackend.await("numbers listed", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
    list.getAdapter().getView(0, null, list).performClick();
    String picked = ((String) list.getAdapter().getItem(0)).replaceAll("\\D", "");
    assertNotEquals(firstNumber, picked);
    assign.findViewById(R.id.tv_select_this_number).performClick();
    AccountScreens.clickPositive(AccountScreens.dialog(assign, "confirmation_number"));

    SignedInBackend.await("the picker closes", assign::isFinishing);
    String held = server.getBackend().getAccount(userId).getPhone();
    assertTrue(held + " / " + picked, held.endsWith(picked));
    // kept as the server holds it and as sign-up keeps it: digits with the country code
    assertEquals(held, TFService.getTFInstance().getProfile().getPingerNumber());

    ChangePingerNumberActivity screen = Robolectric.buildActivity(ChangePingerNumberActivity.class, new Intent()).setup().get();
    screen.findViewById(R.id.change_number).performClick();
    AccountScreens.clickPositive(AccountScreens.dialog(screen, "change_number_denied"));
    AccountScreens.assertMailsSupport(screen, AccountScreens.nextScreen(screen));
  }

  /** The fetch and sync services a push with the feature code starts (class:action), once dispatched. */
  private static List<String> startedBy(Application app, String code, String... extras) throws Exception {
    shadowOf(app).clearStartedServices();
    Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("fc", code);
    for (int i = 0; i < extras.length; i += 2) {
      push.putExtra(extras[i], extras[i + 1]);
    }
    new GCMReceiver().onReceive(app, push);
    List<String> started = new ArrayList<String>();
    for (int i = 0; i < 20; i++) {
      Thread.sleep(50);
      ShadowLooper.idleMainLooper();
      for (Intent next = shadowOf(app).getNextStartedService(); next != null; next = shadowOf(app).getNextStartedService()) {
        String name = next.getComponent() == null ? "" : next.getComponent().getClassName();
        if (name.endsWith("CommunicationsService") || name.endsWith("SyncService")) {
          started.add(name.substring(name.lastIndexOf('.') + 1) + ":" + next.getAction());
        }
      }
    }
    return started;
  }

  /**
   * P2: a voicemail push fetches the communications, a contacts update syncs the contacts while the app is in
   * front, a broadcast message is handled only while it is not (one from a brand not yet known is notified once the fetch
   * brings the brand), and an unknown code does nothing.
   */
  @Test
  public void pushFeaturesAreDispatchedByCode() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    assertEquals("[PingerCommunicationsService:get_communications]", startedBy(app, "vm").toString());
    assertEquals("[ContactsSyncService:sync_get]", startedBy(app, "cu").toString());
    assertEquals("[]", startedBy(app, "zz").toString());
    // once no screen is in front, contacts are left alone and a broadcast message from a brand not yet
    // known fetches the communications that bring it
    splash.pause().stop();
    assertEquals("[]", startedBy(app, "cu").toString());
    server.getBackend().sendBrandMessage(userId, "brand-9", "Team", "New stickers are in");
    assertEquals("[PingerCommunicationsService:get_communications]",
        startedBy(app, "bsm", "senderName", "Team", "message", "New stickers are in").toString());
    // the fetch brings the brand, and the message the push announced is notified under its name
    ServerAccount.runService(PingerCommunicationsService.class,
        new Intent(app, PingerCommunicationsService.class).setAction(PingerCommunicationsService.ACTION_GET));
    Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
    assertEquals("Team", String.valueOf(shown.extras.get(Notification.EXTRA_TITLE)));
    assertEquals("New stickers are in", String.valueOf(shown.extras.get(Notification.EXTRA_TEXT)));
  }
}
