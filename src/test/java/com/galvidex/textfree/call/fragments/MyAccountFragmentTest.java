package com.galvidex.textfree.call.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import app.core.AuthManager;
import app.core.ConnectionManager;
import app.core.RegisterAccountRequest;

import com.galvidex.common.store.Preferences;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.MyAccountActivity;
import com.galvidex.textfree.call.activities.TFSplash;
import com.galvidex.textfree.call.ui.FormValidationEditText;

import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import server.BackendServer;

/** My account (A8, A9) for a newly created account, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MyAccountFragmentTest {

  private BackendServer server;
  private String userId;
  private MyAccountActivity screen;

  @Before
  public void signUpAndOpenMyAccount() throws Exception {
    server = BackendServer.start();
    HttpsURLConnection.setDefaultSSLSocketFactory(server.clientSocketFactory());
    Preferences.General.setServerAddress(server.getAddress());
    ConnectionManager.getDefault().setAgent(server.getAddress());
    Robolectric.buildActivity(TFSplash.class, new Intent(Intent.ACTION_MAIN)).setup();
    Message registered = new RegisterAccountRequest("c1", "Ann", "Lee", "ann", null, null,
        "ann@example.com", "secret12", "US", "android-1", "email").send();
    assertEquals(String.valueOf(registered.obj), 0, registered.arg1);
    userId = AuthManager.getInstance().getUserId();
    screen = Robolectric.buildActivity(MyAccountActivity.class, new Intent()).setup().get();
  }

  @After
  public void stop() {
    server.stop();
  }

  private FormValidationEditText field(int id) {
    return (FormValidationEditText) screen.findViewById(id);
  }

  private static void await(String what, Callable<Boolean> condition) throws Exception {
    for (int i = 0; i < 200; i++) {
      ShadowLooper.idleMainLooper();
      if (condition.call()) {
        return;
      }
      Thread.sleep(50);
    }
    throw new AssertionError("timed out waiting for " + what);
  }

  @Test
  public void editedNameIsSavedToTheServer() throws Exception {
    field(R.id.fv_first_name).setEditTextContent("Annie");
    screen.findViewById(R.id.btn_save).performClick();
    await("the name stored", new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return "Annie".equals(server.getBackend().getAccount(userId).getProfile().get("fname"));
      }
    });
  }

  /** A wrong current password is refused by the server and shown on its field; a too short new one is never sent. */
  @Test
  public void passwordChangeChecksTheCurrentAndTheNewPassword() throws Exception {
    field(R.id.fv_old_password).setEditTextContent("secret12");
    field(R.id.fv_new_password).setEditTextContent("a");
    screen.findViewById(R.id.btn_save).performClick();
    ShadowLooper.idleMainLooper();
    assertTrue(((TextView) field(R.id.fv_new_password).findViewById(R.id.tv_error_message)).getText().length() > 0);

    field(R.id.fv_old_password).setEditTextContent("not-the-password");
    field(R.id.fv_new_password).setEditTextContent("newsecret34");
    screen.findViewById(R.id.btn_save).performClick();
    final TextView oldError = (TextView) field(R.id.fv_old_password).findViewById(R.id.tv_error_message);
    await("the current password refused", new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return oldError.getText().length() > 0;
      }
    });
  }

  @Test
  public void logoutEndsTheSessionAndOpensLogin() throws Exception {
    assertTrue(server.getBackend().isSignedIn(userId));
    screen.findViewById(R.id.btn_logout).performClick();
    // The e-mail is not verified yet: the screen offers a password reset before logging out.
    await("the logout confirmation", new Callable<Boolean>() {
      @Override
      public Boolean call() {
        screen.getSupportFragmentManager().executePendingTransactions();
        return screen.getSupportFragmentManager().findFragmentByTag("reset_password_dialog") != null;
      }
    });
    DialogFragment confirm = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("reset_password_dialog");
    ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    await("the login screen", new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return screen.isFinishing();
      }
    });
    assertFalse(server.getBackend().isSignedIn(userId));
    Intent next = shadowOf(screen).getNextStartedActivity();
    assertEquals("com.galvidex.textfree.call.activities.TextfreeLogin", next.getComponent().getClassName());
  }
}
