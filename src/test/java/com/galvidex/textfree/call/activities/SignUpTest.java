package com.galvidex.textfree.call.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Pair;
import android.widget.EditText;
import android.widget.ListView;

import com.facebook.FacebookActivity;
import com.facebook.internal.FacebookInitProvider;
import com.galvidex.common.store.Preferences;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.base.AssignNumber;
import com.galvidex.textfree.call.app.TFService;
import com.galvidex.textfree.call.gcm.GCMReceiver;
import com.galvidex.textfree.call.messages.AppOnServer;
import com.galvidex.textfree.call.messages.PingerCommunicationsService;
import com.galvidex.textfree.call.messages.ServerAccount;
import com.galvidex.textfree.call.ui.FormValidationEditText;

import app.core.AuthManager;
import app.core.Request;
import app.core.EventBus;
import app.core.ProfileSettings;
import app.core.RequestCallback;
import app.core.Session;


import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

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
    ServerAccount.pointAt(server);
    // A user session or profile left by an earlier test belongs to another server: sign-up starts without one.
    AuthManager.getInstance().reset();
    TFService.getTFInstance().clear();
  }

  @After
  public void stop() throws Exception {
    AppOnServer.awaitBackgroundWork();
    server.stop();
  }

  /**
   * A2 then A3 through the screens: welcome, pick a number for an area code (reserved for the device), then
   * an e-mail account (Up on its form goes back, naming the number picked); the account is created, gets the
   * reserved number and is signed in, and the inbox is started once. Started again without its session, the app still
   * takes the user as signed in and opens the inbox. A7, D2: the contact-us dialog names the user's login and number.
   */
  @Test
  public void newUserPicksANumberAndCreatesAnAccount() throws Exception {
    final LinkedBlockingQueue<Message> loggedIn = new LinkedBlockingQueue<Message>();
    EventBus.getInstance().register(6002, new RequestCallback() {
      @Override
      public void onRequestCompleted(Request req, Message msg) {
        loggedIn.add(Message.obtain(msg));
      }
    });
    Activity splash = Robolectric.buildActivity(TFSplash.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    TfWelcome welcome = AccountScreens.open(AccountScreens.nextScreen(splash), TfWelcome.class);
    // Bob's account, with his e-mail, is registered first (the app's own sign-up request; the sign-up below replaces it).
    AccountScreens.registerBob();
    AppOnServer.shown(welcome.findViewById(R.id.sign_up_button)).performClick();
    TfAssignNumber assign = AccountScreens.open(AccountScreens.nextScreen(welcome), TfAssignNumber.class);
    String picked = pickFirstNumber(assign);
    Intent toCreate = AccountScreens.nextScreen(assign);
    // Up on the form goes back to the number screen, telling the user the number picked is theirs.
    TextfreeCreateAccount up = AccountScreens.open(toCreate, TextfreeCreateAccount.class);
    shadowOf(up).clickMenuItem(android.R.id.home);
    assertEquals(TfAssignNumber.class.getName(), AccountScreens.nextScreen(up).getComponent().getClassName());
    assertEquals(up.getString(R.string.already_have_phone_nr, picked), ShadowToast.getTextOfLatestToast());

    final TextfreeCreateAccount create = AccountScreens.open(toCreate, TextfreeCreateAccount.class);
    AppOnServer.shown((FormValidationEditText) create.findViewById(R.id.et_email)).setEditTextContent("ann@example.com");
    AppOnServer.shown((FormValidationEditText) create.findViewById(R.id.et_password)).setEditTextContent("secret12");
    AppOnServer.shown((FormValidationEditText) create.findViewById(R.id.et_age)).setEditTextContent("30");
    // B3: the form asked the server for the user's upsell flow, one of those it offers.
    SignedInBackend.await("the upsell flow", () -> Preferences.Upsell.getUpsellType() != null);
    AppOnServer.shown(create.findViewById(R.id.tv_create_account)).performClick();
    ShadowLooper.idleMainLooper();
    // Inside the registration flow the terms are not asked again: the account is created at once.

    Intent inbox = AccountScreens.nextScreen(create);
    // the flow's upsell opens over the inbox, started after it (none for the existing flow)
    String flow = Preferences.Upsell.getUpsellType();
    assertTrue(flow, Arrays.asList("keep existing flow", "reserve number", "remove ads").contains(flow));
    if (!flow.equals("keep existing flow")) {
      assertEquals(UpsellSubscriptionActivity.class.getName(), inbox.getComponent().getClassName());
      assertEquals(flow, inbox.getStringExtra("purchase_type"));
      inbox = AccountScreens.nextScreen(create);
    }
    assertEquals(InboxActivity.class.getName(), inbox.getComponent().getClassName());
    String assigned = server.getBackend().getAccount(AuthManager.getInstance().getUserId()).getPhone();
    assertTrue(assigned, assigned.endsWith(picked.replaceAll("\\D", "")));
    assertTrue("a number of the area code: " + assigned, assigned.replaceAll("\\D", "").startsWith("1415"));

    SignedInBackend.await("the new account logged in", new BooleanSupplier() {
      @Override
      public boolean getAsBoolean() {
        return !loggedIn.isEmpty();
      }
    });
    // The login's batch, the profile among it, runs in the communications service.
    ServerAccount.runService(PingerCommunicationsService.class,
        ServerAccount.awaitService(PingerCommunicationsService.class, "batch_request_get_communications"));
    Thread.sleep(2000);
    ShadowLooper.idleMainLooper();
    assertEquals(assigned, TFService.getTFInstance().getProfile().getPingerNumber());
    // the inbox is started once: the number screen was left for the form, so Back from the inbox finds no other
    for (Intent next = shadowOf(create).getNextStartedActivity(); next != null; next = shadowOf(create).getNextStartedActivity()) {
      assertFalse(InboxActivity.class.getName().equals(next.getComponent().getClassName()));
    }
    String userId = AuthManager.getInstance().getUserId();
    AuthManager.getInstance().reset();
    // What a new process would load: the stored profile names the signed-in account.
    ProfileSettings stored = new ProfileSettings();
    stored.loadFrom(RuntimeEnvironment.getApplication().getSharedPreferences(TFService.SHARED_PREFERENCES_NAME, 0));
    assertEquals(userId, stored.getUserId());
    Activity again = Robolectric.buildActivity(TFSplash.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    AccountScreens.open(AccountScreens.nextScreen(again), InboxActivity.class);
    assertTrue(TFService.getTFInstance().isLogged());
    // My account's Reset password, given Bob's e-mail, opens the contact-us dialog.
    MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class, new Intent()).setup().get();
    AccountScreens.scrolledTo(account.findViewById(R.id.btn_logout)).performClick();
    ((AlertDialog) AccountScreens.dialog(account, "reset_password_dialog").getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    ResetPasswordActivity reset = AccountScreens.open(AccountScreens.nextScreen(account), ResetPasswordActivity.class);
    assertArrayEquals(new String[] {"ann@example.com", picked}, AccountScreens.contactRowsForTakenEmail(reset, "bob@example.com"));
    // its copy button copies the details sent with a support request, with the user's login
    AppOnServer.shown(AccountScreens.dialog(reset, "contact_us_dialog").getDialog().findViewById(R.id.copy_info)).performClick();
    assertTrue(String.valueOf(((ClipboardManager) reset.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText())
        .endsWith("Login: ann@example.com"));
  }

  /**
   * A3 with an e-mail another account (Bob's) holds: the app shows the e-mail-taken dialog; its OK leaves sign-up for
   * the login screen, and the app keeps the e-mail the user typed as the account's.
   */
  @Test
  public void takenEmailLeadsToLoginKeepingTheTypedEmail() throws Exception {
    Robolectric.buildActivity(TFSplash.class, new Intent(Intent.ACTION_MAIN)).setup();
    AccountScreens.registerBob();
    TextfreeCreateAccount create = Robolectric.buildActivity(TextfreeCreateAccount.class, new Intent()).setup().get();
    AppOnServer.shown((FormValidationEditText) create.findViewById(R.id.et_email)).setEditTextContent("bob@example.com");
    AppOnServer.shown((FormValidationEditText) create.findViewById(R.id.et_password)).setEditTextContent("secret12");
    AppOnServer.shown((FormValidationEditText) create.findViewById(R.id.et_age)).setEditTextContent("30");
    AppOnServer.shown(create.findViewById(R.id.tv_create_account)).performClick();
    AccountScreens.clickPositive(AccountScreens.dialog(create, "tag_error_account_email_unavailable"));
    AccountScreens.open(AccountScreens.nextScreen(create), TextfreeLogin.class);
    assertEquals("bob@example.com", Preferences.User.Account.getEmail());
  }

  /**
   * A3 with a user name (CreateUserNameAccountFragment, the form CreateAccount holds when started as declared):
   * the account is registered, then named with the user name and password, and the number pick follows.
   */
  @Test
  public void userNameAccountIsCreatedAndNamed() throws Exception {
    Intent next = signUpWithUserName();
    assertEquals(AssignNumber.class.getName(), next.getComponent().getClassName());
    assertTrue(next.getBooleanExtra("started_from_registration", false));
    String userId = TFService.getTFInstance().getProfile().getUserId();
    assertEquals("annlee", server.getBackend().getAccount(userId).getUsername());
    assertEquals("annlee", TFService.getTFInstance().getProfile().getUsername());
    // a registered account: a forced logout (A9) logs this user out
    assertTrue(Session.getInstance().isRegistered());
  }

  /**
   * A5 on the same device: a user who signed up here starts the app again; the session, held in memory, ended
   * with the process. The splash opens the inbox; the first user request (a profile change) is refused, and the
   * app signs the user in again from this device (AuthRequest) and retries it.
   */
  @Test
  public void returningUserIsSignedInAgainOnThisDevice() throws Exception {
    final LinkedBlockingQueue<Message> loggedIn = new LinkedBlockingQueue<Message>();
    EventBus.getInstance().register(6002, new RequestCallback() {
      @Override
      public void onRequestCompleted(Request req, Message msg) {
        loggedIn.add(Message.obtain(msg));
      }
    });
    AssignNumber assign = AccountScreens.open(signUpWithUserName(), AssignNumber.class);
    pickFirstNumber(assign);
    SignedInBackend.await("signed up with a number and logged in", new BooleanSupplier() {
      @Override
      public boolean getAsBoolean() {
        return !loggedIn.isEmpty();
      }
    });
    // The app stops once the requests of its login are answered; the next start has no session.
    Thread.sleep(2000);
    ShadowLooper.idleMainLooper();
    assertEquals(server.getBackend().getAccount(AuthManager.getInstance().getUserId()).getPhone(),
        TFService.getTFInstance().getProfile().getPingerNumber());
    AuthManager.getInstance().reset();
    assertFalse(carriesUserToken());
    Activity splash = Robolectric.buildActivity(TFSplash.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    AccountScreens.open(AccountScreens.nextScreen(splash), InboxActivity.class);
    MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class, new Intent()).setup().get();
    AppOnServer.shown((FormValidationEditText) account.findViewById(R.id.fv_first_name)).setEditTextContent("Annie");
    AccountScreens.scrolledTo(account.findViewById(R.id.btn_save)).performClick();
    final String userId = TFService.getTFInstance().getProfile().getUserId();
    SignedInBackend.await("the name stored after signing in again", new BooleanSupplier() {
      @Override
      public boolean getAsBoolean() {
        return "Annie".equals(server.getBackend().getAccount(userId).getProfile().get("fname"));
      }
    });
    assertTrue(carriesUserToken());
  }

  /**
   * The number-expired notice: none on the inbox after a sign-up; once the server reports the number expired (here
   * in the number info a number-change push asks for), the app clears it and the next start's inbox shows it; its
   * Get a new number picks one, and the inbox opens with it. (The welcome screen the sign-up's splash starts may come
   * late: the inbox is awaited past it.)
   */
  @Test
  public void onlyANumberTheServerReportsExpiredGetsTheNotice() throws Exception {
    AssignNumber assign = AccountScreens.open(signUpWithUserName(), AssignNumber.class);
    pickFirstNumber(assign);
    AccountScreens.open(MessagingScreensTest.started(InboxActivity.class), InboxActivity.class);
    assertFalse(expiredNotice());
    server.getBackend().getAccount(TFService.getTFInstance().getProfile().getUserId()).setPhoneExpired(true);
    new GCMReceiver().onReceive(RuntimeEnvironment.getApplication(),
        new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("fc", "apc"));
    SignedInBackend.await("the expired number cleared", () -> TFService.getTFInstance().isExpired());
    Robolectric.buildActivity(TFSplash.class, new Intent(Intent.ACTION_MAIN)).setup();
    InboxActivity inbox = AccountScreens.open(MessagingScreensTest.started(InboxActivity.class), InboxActivity.class);
    assertTrue(expiredNotice());
    // The notice's Get a new number: the picked number is the account's, and the inbox opens with it.
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    assign = AccountScreens.open(MessagingScreensTest.started(AssignNumber.class), AssignNumber.class);
    String picked = pickFirstNumber(assign).replaceAll("\\D", "");
    AccountScreens.open(MessagingScreensTest.started(InboxActivity.class), InboxActivity.class);
    String kept = TFService.getTFInstance().getProfile().getPingerNumber();
    assertTrue(kept + " / " + picked, kept.replaceAll("\\D", "").endsWith(picked));
  }

  private static boolean expiredNotice() {
    for (Dialog dialog : ShadowDialog.getShownDialogs()) {
      if (dialog.isShowing() && dialog instanceof AlertDialog && ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
          .getText().toString().equals(dialog.getContext().getString(R.string.number_expired_button_text))) {
        return true;
      }
    }
    return false;
  }

  /**
   * A4: under 13 the sign-up asks Facebook for the age and gender first. The Facebook screen opens and its button
   * starts the SDK's login; Facebook's sign-in is not there, so a cancel comes back, and the screen stays open.
   * A result without a sign-in leaves the form as it was: nothing is registered.
   */
  @Test
  public void underThirteenGoesToFacebookAndACancelRegistersNothing() throws Exception {
    final LinkedBlockingQueue<Message> registered = new LinkedBlockingQueue<Message>();
    EventBus.getInstance().register(1047, new RequestCallback() {
      @Override
      public void onRequestCompleted(Request req, Message msg) {
        registered.add(Message.obtain(msg));
      }
    });
    Robolectric.buildActivity(TFSplash.class, new Intent(Intent.ACTION_MAIN)).setup();
    TextfreeCreateAccount create = Robolectric.buildActivity(TextfreeCreateAccount.class, new Intent()).setup().get();
    AppOnServer.shown((FormValidationEditText) create.findViewById(R.id.et_email)).setEditTextContent("kid@example.com");
    AppOnServer.shown((FormValidationEditText) create.findViewById(R.id.et_password)).setEditTextContent("secret12");
    AppOnServer.shown((FormValidationEditText) create.findViewById(R.id.et_age)).setEditTextContent("12");
    AppOnServer.shown(create.findViewById(R.id.tv_create_account)).performClick();
    ShadowLooper.idleMainLooper();

    ShadowActivity.IntentForResult toFacebook = shadowOf(create).getNextStartedActivityForResult();
    assertEquals(FacebookLoginActivity.class.getName(), toFacebook.intent.getComponent().getClassName());
    // Android creates the manifest's providers at the app's start; Robolectric leaves that to the test.
    Robolectric.setupContentProvider(FacebookInitProvider.class, "com.galvidex.ppa.FacebookInitProvider");
    FacebookLoginActivity facebook = Robolectric.buildActivity(FacebookLoginActivity.class, toFacebook.intent)
        .setup().get();
    AppOnServer.shown(facebook.findViewById(R.id.facebook_login_button)).performClick();
    ShadowActivity.IntentForResult toSdk = shadowOf(facebook).getNextStartedActivityForResult();
    assertEquals(FacebookActivity.class.getName(), toSdk.intent.getComponent().getClassName());
    shadowOf(facebook).receiveResult(toSdk.intent, Activity.RESULT_CANCELED, null);
    assertFalse(facebook.isFinishing());
    shadowOf(create).receiveResult(toFacebook.intent, Activity.RESULT_CANCELED, null);
    ShadowLooper.idleMainLooper();
    assertEquals(null, registered.poll(1, TimeUnit.SECONDS));
    assertFalse(create.isFinishing());
  }

  /** Fills the user-name sign-up form and sends it; returns the screen it moves on to. */
  private static Intent signUpWithUserName() throws Exception {
    Robolectric.buildActivity(TFSplash.class, new Intent(Intent.ACTION_MAIN)).setup();
    CreateAccount create = Robolectric.buildActivity(CreateAccount.class, new Intent()).setup().get();
    AppOnServer.shown((FormValidationEditText) create.findViewById(R.id.et_username)).setEditTextContent("annlee");
    AppOnServer.shown((FormValidationEditText) create.findViewById(R.id.et_password)).setEditTextContent("secret12");
    AppOnServer.shown((FormValidationEditText) create.findViewById(R.id.et_first_name)).setEditTextContent("Ann");
    AppOnServer.shown((FormValidationEditText) create.findViewById(R.id.et_last_name)).setEditTextContent("Lee");
    AppOnServer.shown((FormValidationEditText) create.findViewById(R.id.et_email)).setEditTextContent("ann@example.com");
    AppOnServer.shown((FormValidationEditText) create.findViewById(R.id.et_age)).setEditTextContent("30");
    AppOnServer.shown(create.findViewById(R.id.rb_gender_female)).performClick();
    AppOnServer.shown(create.findViewById(R.id.tv_create_account)).performClick();
    ShadowLooper.idleMainLooper();
    return AccountScreens.nextScreen(create);
  }

  /** Lists the numbers of area code 415 on the number screen, picks the first and confirms it; returns it. */
  private static String pickFirstNumber(final AssignNumber assign) throws Exception {
    AppOnServer.shown((EditText) assign.findViewById(R.id.et_code_area)).setText("415");
    final ListView list = (ListView) assign.findViewById(android.R.id.list);
    SignedInBackend.await("numbers listed", new BooleanSupplier() {
      @Override
      public boolean getAsBoolean() {
        return list.getAdapter().getCount() > 0;
      }
    });
    AppOnServer.shown(AppOnServer.shown(list).getChildAt(0)).performClick();
    String picked = (String) list.getAdapter().getItem(0);
    AppOnServer.shown(assign.findViewById(R.id.tv_select_this_number)).performClick();
    AccountScreens.clickPositive(AccountScreens.dialog(assign, "confirmation_number"));
    return picked;
  }

  /** Whether the app's requests carry a user session now. */
  private boolean carriesUserToken() throws Exception {
    for (Pair<String, String> header : AuthManager.getInstance().fetchList(
        new URL("https://" + server.getAddress() + "/1.0/my"), "GET", 4, 0, false, false)) {
      if (header.first.equals("x-auth-token") && header.second != null) {
        return true;
      }
    }
    return false;
  }
}
