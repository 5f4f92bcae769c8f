/*
 * Signs up a new account before each test, opens the my-account screen and drives its fields,
 * buttons and photo picker, then checks what the server stored or serves back. The backend handle
 * from the setup is shared by each test's assertions and stopped after it. Saves and uploads
 * finish off the main thread, so most checks poll with await instead of reading once after a
 * click. The photo tests write a real JPEG where the screen's intent asks, or register one for the
 * picked uri, and compare those bytes with what the server returns at the profile picture URL.
 */
package com.galvidex.textfree.call.fragments;

import static com.galvidex.textfree.call.activities.SignedInBackend.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.widget.TextView;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.AccountScreens;
import com.galvidex.textfree.call.activities.MyAccountActivity;
import com.galvidex.textfree.call.activities.SignedInBackend;
import com.galvidex.textfree.call.messages.AppOnServer;
import com.galvidex.textfree.call.ui.FormValidationEditText;

import app.core.AuthManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** My account (A8: name, password, photo; A9) for a newly created account, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MyAccountFragmentTest {

  /**
   * Made anew before each test and stopped after it; assertions read the server, the user id and
   * the stored profile through it.
   */
  private SignedInBackend backend;
  private MyAccountActivity screen;

  @Before
  public void signUpAndOpenMyAccount() throws Exception {
    // The account exists before the activity is built, and setup() takes the screen through
    // create, start and resume.
    backend = SignedInBackend.signUp();
    screen = Robolectric.buildActivity(MyAccountActivity.class, new Intent()).setup().get();
  }

  @After
  public void stop() {
    backend.stop();
  }

  /**
   * Fails with a ClassCastException if the id names a view that is not a FormValidationEditText.
   */
  private FormValidationEditText field(int id) {
    return (FormValidationEditText) screen.findViewById(id);
  }

  @Test
  public void editedNameIsSavedToTheServer() throws Exception {
    field(R.id.fv_first_name).setEditTextContent("Annie");
    screen.findViewById(R.id.btn_save).performClick();
    // The save is asynchronous, so the stored first name is polled until it reads "Annie".
    await("the name stored", () -> "Annie".equals(backend.account().getProfile().get("fname")));
  }

  /** A wrong current password is refused by the server and shown on its field; a too short new one is never sent. */
  @Test
  public void passwordChangeChecksTheCurrentAndTheNewPassword() throws Exception {
    AppOnServer.shown(field(R.id.fv_old_password)).setEditTextContent("secret12");
    AppOnServer.shown(field(R.id.fv_new_password)).setEditTextContent("a");
    screen.findViewById(R.id.btn_save).performClick();
    // The one-letter new password is refused on the screen itself, so a single pass of the main
    // looper is enough for its error.
    ShadowLooper.idleMainLooper();
    assertTrue(((TextView) field(R.id.fv_new_password).findViewById(R.id.tv_error_message)).getText().length() > 0);

    // The new password is now long enough, so the request reaches the server, which refuses the
    // wrong current password; that error arrives later, hence the await.
    field(R.id.fv_old_password).setEditTextContent("not-the-password");
    field(R.id.fv_new_password).setEditTextContent("newsecret34");
    screen.findViewById(R.id.btn_save).performClick();
    final TextView oldError = (TextView) field(R.id.fv_old_password).findViewById(R.id.tv_error_message);
    await("the current password refused", () -> oldError.getText().length() > 0);
  }

  /**
   * A8 photo: the photo opens the picker menu; the camera writes its picture where the screen asked, the
   * picture is uploaded as the profile photo and the server serves it back.
   */
  @Test
  public void cameraPictureBecomesTheProfilePhoto() throws Exception {
    AppOnServer.shown(screen.findViewById(R.id.more_button));
    AppOnServer.shown(screen.findViewById(R.id.iv_profile_photo)).performClick();
    // The click's context menu is not used here; the same menu resource is inflated and its camera
    // item passed straight to onContextItemSelected, which returns true when handled.
    Menu menu = new RoboMenu(screen);
    screen.getMenuInflater().inflate(R.menu.photo_picker_menu, menu);
    assertTrue(screen.onContextItemSelected(menu.findItem(R.id.menu_camera)));
    ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
    // The screen chose the file through EXTRA_OUTPUT; a 40 by 30 JPEG at quality 90 is written to
    // that path.
    File picture = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
    FileOutputStream out = new FileOutputStream(picture);
    Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
    out.close();

    // Only the OK result starts the upload; it carries no data, since the picture is already in
    // the file.
    shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
    assertArrayEquals(Files.readAllBytes(picture.toPath()), uploadedPhoto());
  }

  /** A8 photo from the gallery: the picked picture is copied out of the gallery's provider and uploaded. */
  @Test
  public void galleryPictureBecomesTheProfilePhoto() throws Exception {
    Menu menu = new RoboMenu(screen);
    screen.getMenuInflater().inflate(R.menu.photo_picker_menu, menu);
    assertTrue(screen.onContextItemSelected(menu.findItem(R.id.menu_gallery)));
    ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
    assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
    // a picture the phone's media store holds (with its type)
    android.content.ContentValues stored = new android.content.ContentValues();
    // The insert needs a typed row; registerInputStream then makes opening that uri return the
    // JPEG bytes.
    stored.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
    Uri picked = screen.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, stored);
    ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
    Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
    shadowOf(screen.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg.toByteArray()));

    // The picked uri travels as the result's data, which the screen copies from before uploading.
    shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
    assertArrayEquals(jpeg.toByteArray(), uploadedPhoto());
  }

  /** Waits for the account's photo on the server and returns the bytes the server serves under its address. */
  private byte[] uploadedPhoto() throws Exception {
    // String.valueOf turns a missing URL into "null", so the pattern matches empty or "null" and
    // the wait lasts until a real URL is stored.
    await("the photo stored", () -> !String.valueOf(backend.account().getProfile().get("profilePicUrl")).matches("|null"));
    String url = (String) backend.account().getProfile().get("profilePicUrl");
    InputStream in = new URL(url).openStream();
    ByteArrayOutputStream served = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    // Reads 4096 bytes at a time until read returns -1 at the end of the response.
    for (int n; (n = in.read(buffer)) != -1; ) {
      served.write(buffer, 0, n);
    }
    in.close();
    return served.toByteArray();
  }

  @Test
  public void logoutEndsTheSessionAndOpensLogin() throws Exception {
    // Precondition: the sign-up left a session on the server.
    assertTrue(backend.server.getBackend().isSignedIn(backend.userId));
    AccountScreens.scrolledTo(screen.findViewById(R.id.btn_logout)).performClick();
    // The e-mail is not verified yet: the screen offers a password reset before logging out.
    await("the logout confirmation", () -> {
      // Runs committed fragment transactions so a dialog just shown can be found by its tag.
      screen.getSupportFragmentManager().executePendingTransactions();
      return screen.getSupportFragmentManager().findFragmentByTag("reset_password_dialog") != null;
    });
    DialogFragment confirm = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("reset_password_dialog");
    ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // The positive button logs out and the screen finishes; after that the server session and the
    // local user id are both gone.
    await("the login screen", () -> screen.isFinishing());
    assertFalse(backend.server.getBackend().isSignedIn(backend.userId));
    assertEquals(null, AuthManager.getInstance().getUserId());
    Intent next = shadowOf(screen).getNextStartedActivity();
    // The login screen is matched by class name.
    assertEquals("com.galvidex.textfree.call.activities.TextfreeLogin", next.getComponent().getClassName());
  }
}
