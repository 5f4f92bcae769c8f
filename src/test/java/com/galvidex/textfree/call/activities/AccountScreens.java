package com.galvidex.textfree.call.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import app.core.RegisterAccountRequest;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.messages.AppOnServer;
import com.galvidex.textfree.call.ui.FormValidationEditText;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Screens, dialogs and clicks shared by the account screen tests: the app's own threads post back to the main looper. */
public final class AccountScreens {
  private AccountScreens() {
  }

  /** The next screen the activity starts, once it has started one. */
  static Intent nextScreen(final Activity from) throws Exception {
    final Intent[] next = new Intent[1];
    SignedInBackend.await("a screen started from " + from.getClass().getSimpleName(), new BooleanSupplier() {
      @Override
      public boolean getAsBoolean() {
        next[0] = shadowOf(from).getNextStartedActivity();
        return next[0] != null;
      }
    });
    return next[0];
  }

  /** Starts the screen an intent names, the way Android would. */
  static <T extends Activity> T open(Intent intent, Class<T> expected) throws Exception {
    Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    if (!expected.isAssignableFrom(type)) {
      throw new AssertionError("started " + type.getName() + ", expected " + expected.getName());
    }
    return expected.cast(Robolectric.buildActivity(type, intent).setup().get());
  }

  /** The dialog fragment shown under the tag, once it is up. */
  static DialogFragment dialog(final FragmentActivity activity, final String tag) throws Exception {
    SignedInBackend.await("dialog " + tag, new BooleanSupplier() {
      @Override
      public boolean getAsBoolean() {
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentByTag(tag) != null;
      }
    });
    return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
  }

  /** The Login and Phone number rows of the contact-us dialog the activity shows. */
  static String[] contactRows(FragmentActivity activity) throws Exception {
    Dialog contactUs = dialog(activity, "contact_us_dialog").getDialog();
    return new String[] {((TextView) contactUs.findViewById(R.id.contact_login_content)).getText().toString(),
        ((TextView) contactUs.findViewById(R.id.contact_phone_number_content)).getText().toString()};
  }

  /** Gives the reset screen, as the account's new e-mail, one another account holds: the refusal opens the contact-us dialog. */
  /** Bob signs up on this device with his e-mail (the app's own sign-up request), so that e-mail is taken. */
  static void registerBob() throws Exception {
    new RegisterAccountRequest("c-bob", "i-bob", "udid-bob", "robolectric", "Bob", "Lee", "bob@example.com", "secret1", "US",
        "android-1", "email").send();
  }

  static String[] contactRowsForTakenEmail(ResetPasswordActivity reset, String email) throws Exception {
    AppOnServer.shown(reset.findViewById(R.id.not_my_email)).performClick();
    // the field asked for in place of the account's e-mail, under its label
    AppOnServer.shown(reset.findViewById(R.id.enter_email_address));
    AppOnServer.shown((FormValidationEditText) reset.findViewById(R.id.email_fv)).setEditTextContent(email);
    AppOnServer.shown(reset.findViewById(R.id.send_reset_link)).performClick();
    return contactRows(reset);
  }

  /** A button at the foot of a scrolled form (My account's Save, Log out), once the user has scrolled to it. */
  public static View scrolledTo(View button) {
    ShadowLooper.idleMainLooper();
    button.requestRectangleOnScreen(new Rect(0, 0, button.getWidth(), button.getHeight()), true);
    return AppOnServer.shown(button);
  }

  static void clickPositive(DialogFragment dialog) {
    ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
  }

  /** The started screen (the chooser the app's sendEmail opens) is an e-mail to the support address. */
  public static void assertMailsSupport(Context context, Intent started) {
    Intent mail = started.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SENDTO, mail.getAction());
    assertEquals(context.getString(R.string.reset_password_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
  }
}
