package com.galvidex.textfree.call.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.app.TFService;
import com.galvidex.textfree.call.messages.AppOnServer;
import com.galvidex.textfree.call.messages.ServerAccount;
import com.galvidex.textfree.call.ui.FormValidationEditText;

import app.core.AuthManager;
import app.core.AvailablePhoneNumbersRequest;
import app.core.DeactivateAccountRequest;
import app.core.GetRedirectStateRequest;
import app.core.PhoneNumberInfoRequest;
import app.core.PhoneNumberVerificationRequest;
import app.core.ProfileSettings;
import app.core.ProfileUpdateRequest;

import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Sign-in (A5), a forgotten password (A7) and the forced logout (A9) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LoginTest {

  private SignedInBackend backend;

  @Before
  public void signUp() throws Exception {
    backend = SignedInBackend.signUp();
  }

  @After
  public void stop() {
    backend.stop();
  }

  private static TextfreeLogin login(String username, String password) {
    TextfreeLogin login = Robolectric.buildActivity(TextfreeLogin.class, new Intent()).setup().get();
    field(login, R.id.et_username).setEditTextContent(username);
    field(login, R.id.et_password).setEditTextContent(password);
    return login;
  }

  private static FormValidationEditText field(Activity screen, int id) {
    return AppOnServer.shown((FormValidationEditText) screen.findViewById(id));
  }

  private static BooleanSupplier errorShown(final TextfreeLogin login, final int fieldId, final int text) {
    return new BooleanSupplier() {
      @Override
      public boolean getAsBoolean() {
        TextView error = (TextView) field(login, fieldId).findViewById(R.id.tv_error_message);
        return error.getText().toString().equals(login.getString(text));
      }
    };
  }

  /** A1: the welcome screen's log-in choice opens the login screen. */
  @Test
  public void welcomeLoginOpensTheLoginScreen() throws Exception {
    TfWelcome welcome = Robolectric.buildActivity(TfWelcome.class, new Intent()).setup().get();
    AppOnServer.shown(welcome.findViewById(R.id.login_button)).performClick();
    assertEquals(TextfreeLogin.class.getName(), AccountScreens.nextScreen(welcome).getComponent().getClassName());
  }

  @Test
  public void emptyFieldsAreRefusedBeforeAnyRequest() throws Exception {
    int logged = backend.server.getBackend().getLogs().size();
    TextfreeLogin login = login("", "");
    AppOnServer.shown(login.findViewById(R.id.tv_login)).performClick();
    SignedInBackend.await("the user name asked for", errorShown(login, R.id.et_username, R.string.fill_all_data_login));

    field(login, R.id.et_username).setEditTextContent("ann@example.com");
    AppOnServer.shown(login.findViewById(R.id.tv_login)).performClick();
    SignedInBackend.await("the password asked for", errorShown(login, R.id.et_password, R.string.fill_all_data_login));
    assertEquals(logged, backend.server.getBackend().getLogs().size());
  }

  /**
   * A5: a known user signs in with the e-mail, the user name or the phone number and the password, from an app that
   * holds no session: as on a new install (the sign-up's data gone with the app's own logout, the device not yet
   * signed in: splash, welcome, Log in), after the app's own logout (My account, Log out) and, the device now known
   * to the server, when the app is started again after that logout (splash, Log in).
   */
  @Test
  public void knownUserSignsInByEachLoginAndLandsOnTheInbox() throws Exception {
    String number = numbered();
    loggedOut();
    signsIn(newInstall(), "ann@example.com", "secret12", number);
    loggedOut();
    signsIn(knownDevice(), backend.account().getUsername(), "secret12", number);
    signsIn(loggedOut(), number, "secret12", number);
  }

  /**
   * After the server forgot the session of a user signed in by password, a refused request signs the app in again
   * (FailedRequestHandler's re-auth), also while the service, busy with an event under its lock, has a request of its
   * own refused: neither waits for the other.
   */
  @Test
  public void refusedRequestsSignInAgainAfterTheServerForgetsTheSession() throws Exception {
    String number = numbered();
    signsIn(loggedOut(), "ann@example.com", "secret12", number);
    // the sign-in's work done: the bus is not delivering a message to the service, which would wait for its lock
    AppOnServer.awaitBackgroundWork();
    backend.server.getBackend().forgetSessions(backend.userId);
    final TFService service = TFService.getTFInstance();
    // at most 10 s in the lock: a message the bus thread delivers to the service meanwhile holds the re-auth back
    final long end = System.currentTimeMillis() + 10000;
    FutureTask<Message> event = new FutureTask<Message>(() -> {
      // in the service's lock, as a request thread while the service handles its answer (1024)
      synchronized (service) {
        // another thread's request is refused and signs in again (on the bus thread); the answer waits for the service
        new GetRedirectStateRequest().enqueue();
        while (!backend.server.getBackend().isSignedIn(backend.userId) && System.currentTimeMillis() < end) {
          Thread.sleep(20);
        }
        // the profile post the event sends (updateProfileAndSync) is refused too
        return new ProfileUpdateRequest(service.getProfile()).send();
      }
    });
    new Thread(event).start();
    assertEquals(-8, event.get(20, TimeUnit.SECONDS).arg1);
    SignedInBackend.await("requests authorised again", () -> new PhoneNumberInfoRequest().send().arg1 == 0);
  }

  /**
   * A9 forced: the server refuses to sign the user in again (the account deactivated elsewhere: 603). For a user
   * signed in by password and one who created the account here, the refusal logs the app out once (the session and
   * the stored profile cleared) and opens Login once; later requests open none.
   */
  @Test
  public void refusedSignInLogsOutOnce() throws Exception {
    String number = numbered();
    signsIn(loggedOut(), "ann@example.com", "secret12", number);
    logsOutOnceWhenRefused();
    // Cat creates her account on the sign-up form (terms accepted) and takes a number
    TextfreeCreateAccount create = Robolectric.buildActivity(TextfreeCreateAccount.class, new Intent()).setup().get();
    field(create, R.id.et_email).setEditTextContent("cat@example.com");
    field(create, R.id.et_password).setEditTextContent("secret12");
    field(create, R.id.et_age).setEditTextContent("30");
    AppOnServer.shown(create.findViewById(R.id.tv_create_account)).performClick();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    opened(TfAssignNumber.class);
    numbered();
    logsOutOnceWhenRefused();
  }

  /** With the inbox in front, the account is deactivated (as from another device) and the app's next request refused. */
  private static void logsOutOnceWhenRefused() throws Exception {
    Robolectric.buildActivity(InboxActivity.class, new Intent()).setup();
    assertEquals(0, new DeactivateAccountRequest().send().arg1);
    new GetRedirectStateRequest().enqueue();
    opened(Login.class);
    SignedInBackend.await("the session ended", () -> !TFService.getTFInstance().isLogged());
    // a later request, and the refusal's work all done, open no further Login
    new GetRedirectStateRequest().enqueue();
    for (int i = 0; i < 2; i++) {
      AppOnServer.awaitBackgroundWork();
      ShadowLooper.idleMainLooper();
    }
    for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
      assertFalse(Login.class.getName().equals(next.getComponent().getClassName()));
    }
    assertEquals(null, AuthManager.getInstance().getUserId());
    ProfileSettings stored = new ProfileSettings();
    stored.loadFrom(RuntimeEnvironment.getApplication().getSharedPreferences(TFService.SHARED_PREFERENCES_NAME, 0));
    assertEquals(null, stored.getUserId());
  }

  /** The signed-up account takes a number. */
  private static String numbered() throws Exception {
    Message listed = new AvailablePhoneNumbersRequest("415", 0).send();
    String number = ((AvailablePhoneNumbersRequest.AvailableNumbersResult) listed.obj).getPhoneNumbers().get(0);
    assertEquals(0, new PhoneNumberVerificationRequest("+" + number, true).send().arg1);
    return number;
  }

  /** Logs out from My account as the user does and returns the login screen the logout opens. */
  private static TextfreeLogin loggedOut() throws Exception {
    MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class, new Intent()).setup().get();
    AccountScreens.scrolledTo(account.findViewById(R.id.btn_logout)).performClick();
    AccountScreens.clickPositive(AccountScreens.dialog(account, "reset_password_dialog"));
    return opened(TextfreeLogin.class);
  }

  /** The way in of an app started with no user: splash, welcome, Log in. */
  private static TextfreeLogin newInstall() throws Exception {
    Robolectric.buildActivity(TFSplash.class, new Intent(Intent.ACTION_MAIN)).setup();
    AppOnServer.shown(opened(TfWelcome.class).findViewById(R.id.login_button)).performClick();
    return opened(TextfreeLogin.class);
  }

  /**
   * The way in of an app started again on a device the server knows an account of: once a start's device check has
   * stored the device's account (the splash moves on without waiting for it), the next start opens the login screen.
   */
  private static TextfreeLogin knownDevice() throws Exception {
    Robolectric.buildActivity(TFSplash.class, new Intent(Intent.ACTION_MAIN)).setup();
    SignedInBackend.await("the device's account stored", () -> TFService.getTFInstance().getProfile().getNumberSet() != null);
    Robolectric.buildActivity(TFSplash.class, new Intent(Intent.ACTION_MAIN)).setup();
    return opened(TextfreeLogin.class);
  }

  /** The next screen of the type started, passing over others (the splash screens of earlier starts are still open). */
  private static <T extends Activity> T opened(final Class<T> type) throws Exception {
    final Intent[] next = new Intent[1];
    SignedInBackend.await("the " + type.getSimpleName() + " screen", () -> {
      next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
      return next[0] != null && type.getName().equals(next[0].getComponent().getClassName());
    });
    return AccountScreens.open(next[0], type);
  }

  /**
   * Signs in on the login screen, waits for it to open the inbox and checks the stored profile names the account and
   * its number.
   */
  private void signsIn(final TextfreeLogin login, String name, String password, String number) throws Exception {
    assertEquals(null, AuthManager.getInstance().getUserId());
    field(login, R.id.et_username).setEditTextContent(name);
    field(login, R.id.et_password).setEditTextContent(password);
    AppOnServer.shown(login.findViewById(R.id.tv_login)).performClick();
    SignedInBackend.await("the inbox opened by signing in as " + name, () -> {
      Intent next = shadowOf(login).getNextStartedActivity();
      return next != null && next.getBooleanExtra("started_from_login", false)
          && InboxActivity.class.getName().equals(next.getComponent().getClassName());
    });
    ProfileSettings stored = new ProfileSettings();
    stored.loadFrom(login.getSharedPreferences(TFService.SHARED_PREFERENCES_NAME, 0));
    assertEquals(backend.userId, stored.getUserId());
    assertEquals(number, stored.getPingerNumber());
  }

  @Test
  public void wrongPasswordAndUnknownLoginAreShownOnTheirFields() throws Exception {
    TextfreeLogin login = login("ann@example.com", "not-her-password");
    AppOnServer.shown(login.findViewById(R.id.tv_login)).performClick();
    SignedInBackend.await("the wrong password shown", errorShown(login, R.id.et_password, R.string.error_login_wrong_password));

    TextfreeLogin unknown = login("bob@example.com", "secret12");
    AppOnServer.shown(unknown.findViewById(R.id.tv_login)).performClick();
    SignedInBackend.await("no match shown", errorShown(unknown, R.id.et_username, R.string.error_login_no_match_found));
  }

  /** A6: with no user name, the forgot-password link lists the accounts used before, to sign in to one. */
  @Test
  public void pastAccountsAreListed() throws Exception {
    TextfreeLogin login = login("", "");
    AppOnServer.shown(login.findViewById(R.id.tv_forgot_password)).performClick();
    Intent toHistory = AccountScreens.nextScreen(login);
    final LoginHistoryActivity history = AccountScreens.open(toHistory, LoginHistoryActivity.class);
    SignedInBackend.await("the past account listed", new BooleanSupplier() {
      @Override
      public boolean getAsBoolean() {
        return ((android.view.ViewGroup) history.findViewById(R.id.item_container)).getChildCount() == 1;
      }
    });
  }

  /**
   * A7: a login no account holds is refused on the login screen: the contact-us dialog shows no login (the red text)
   * and no number ("-"), its copy button copies that no-login text, its support address opens an e-mail to it and the login screen stays. The e-mail is looked up,
   * the reset screen opens for that account and the server mails a temporary password, with which the user signs in
   * (A5). A new e-mail another account (Bob's) holds is refused there: the dialog names the signed-in user's login and
   * number, and its support address opens an e-mail to it.
   */
  @Test
  public void forgottenPasswordIsResetByEmail() throws Exception {
    String number = numbered();
    // the logout below ends the session of Bob, signed up here
    AccountScreens.registerBob();
    TextfreeLogin login = loggedOut();
    TextfreeLogin unknown = newInstall();
    field(unknown, R.id.et_username).setEditTextContent("nobody@example.com");
    AppOnServer.shown(unknown.findViewById(R.id.tv_forgot_password)).performClick();
    String noLogin = unknown.getString(R.string.contact_us_no_credentials, unknown.getString(R.string.app_name));
    assertArrayEquals(new String[] {noLogin, "-"}, AccountScreens.contactRows(unknown));
    // its copy button copies the support details with the login as the dialog shows it
    AppOnServer.shown(AccountScreens.dialog(unknown, "contact_us_dialog").getDialog().findViewById(R.id.copy_info)).performClick();
    assertTrue(String.valueOf(((ClipboardManager) unknown.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText())
        .endsWith("Login: " + noLogin));
    AppOnServer.shown(AccountScreens.dialog(unknown, "contact_us_dialog").getDialog().findViewById(R.id.contact_us_content)).performClick();
    AccountScreens.assertMailsSupport(unknown, AccountScreens.nextScreen(unknown));
    assertFalse(unknown.isFinishing());

    field(login, R.id.et_username).setEditTextContent("ann@example.com");
    AppOnServer.shown(login.findViewById(R.id.tv_forgot_password)).performClick();
    Intent toReset = AccountScreens.nextScreen(login);
    assertEquals("ann@example.com", toReset.getStringExtra("email_address"));
    assertTrue(toReset.getLongExtra("accountId", 0) != 0);

    ResetPasswordActivity reset = AccountScreens.open(toReset, ResetPasswordActivity.class);
    // the e-mail the link goes to, under the text that says so
    AppOnServer.shown(reset.findViewById(R.id.info_text));
    assertEquals("ann@example.com", AppOnServer.shown((TextView) reset.findViewById(R.id.email_address)).getText().toString());
    AppOnServer.shown(reset.findViewById(R.id.send_reset_link)).performClick();
    assertNotNull(AccountScreens.dialog(reset, "check_email_dialog"));
    List<Map<String, Object>> mails = backend.server.getBackend().getOutbox();
    assertEquals(1, mails.size());
    assertEquals("ann@example.com", mails.get(0).get("to"));
    signsIn(newInstall(), "ann@example.com", String.valueOf(mails.get(0).get("body")).replaceAll(".* ", ""), number);

    TextfreeLogin again = login("ann@example.com", "");
    AppOnServer.shown(again.findViewById(R.id.tv_forgot_password)).performClick();
    ResetPasswordActivity update = AccountScreens.open(AccountScreens.nextScreen(again), ResetPasswordActivity.class);
    // The signed-in user's login, and the number in the form other screens show it.
    assertArrayEquals(new String[] {"ann@example.com", "(" + number.substring(1, 4) + ") " + number.substring(4, 7) + "-" + number.substring(7)},
        AccountScreens.contactRowsForTakenEmail(update, "bob@example.com"));
    AppOnServer.shown(AccountScreens.dialog(update, "contact_us_dialog").getDialog().findViewById(R.id.contact_us_content)).performClick();
    AccountScreens.assertMailsSupport(update, AccountScreens.nextScreen(update));
  }
}
