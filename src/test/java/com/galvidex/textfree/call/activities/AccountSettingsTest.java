package com.galvidex.textfree.call.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Message;

import app.core.AvailablePhoneNumbersRequest;
import app.core.PhoneNumberVerificationRequest;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.messages.AppOnServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** Change of number (A10) and deactivation (A11) for an account with a number, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AccountSettingsTest {

  private SignedInBackend backend;

  @Before
  public void signUpWithANumber() throws Exception {
    backend = SignedInBackend.signUp();
    Message listed = new AvailablePhoneNumbersRequest("415", 0).send();
    String number = ((AvailablePhoneNumbersRequest.AvailableNumbersResult) listed.obj).getPhoneNumbers().get(0);
    Message assigned = new PhoneNumberVerificationRequest("+" + number, true).send();
    assertEquals(String.valueOf(assigned.obj), 0, assigned.arg1);
  }

  @After
  public void stop() {
    backend.stop();
  }

  /** A10: the server allows a first change, and the number picker opens in change mode. */
  @Test
  public void changeOfNumberIsCheckedThenPicked() throws Exception {
    ChangePingerNumberActivity screen = Robolectric.buildActivity(ChangePingerNumberActivity.class, new Intent()).setup().get();
    AppOnServer.shown(screen.findViewById(R.id.change_number)).performClick();
    AccountScreens.clickPositive(AccountScreens.dialog(screen, "change_number_allowed"));
    Intent picker = AccountScreens.nextScreen(screen);
    assertTrue(picker.getBooleanExtra("change_number", false));
  }

  /** A11: confirmed, the account is deactivated on the server and the app goes back to the welcome screen. */
  @Test
  public void deactivationEndsTheAccount() throws Exception {
    assertTrue(backend.server.getBackend().isSignedIn(backend.userId));
    DeactivateAccountActivity screen = Robolectric.buildActivity(DeactivateAccountActivity.class, new Intent()).setup().get();
    AccountScreens.clickPositive(AccountScreens.dialog(screen, "deactivate_account_confirmation"));
    Intent next = AccountScreens.nextScreen(screen);
    assertEquals(TfWelcome.class.getName(), next.getComponent().getClassName());
    assertFalse(backend.server.getBackend().isSignedIn(backend.userId));
    assertEquals(null, backend.account().getPhone());
  }
}
