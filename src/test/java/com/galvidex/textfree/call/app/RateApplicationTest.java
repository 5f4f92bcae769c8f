package com.galvidex.textfree.call.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.widget.RatingBar;

import app.core.AlertDialogCompat;
import app.core.DialogHelper;
import app.core.RateApplicationRequest;
import app.core.SendTextMessageRequest;

import com.galvidex.common.store.Preferences;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.AccountScreens;
import com.galvidex.textfree.call.activities.InboxActivity;
import com.galvidex.textfree.call.activities.SignedInBackend;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Rate the app (D3): the service asks the server whether the user may be asked for a rating, as it does on entering
 * the app, and stops asking once the server says yes; the inbox then shows the rate dialog, and the stars picked
 * there lead to their follow-up, whose button opens its target (5: the store page, 1-2: an e-mail to support).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RateApplicationTest {

  private SignedInBackend backend;

  @Before
  public void signIn() throws Exception {
    backend = SignedInBackend.start();
  }

  @After
  public void stop() {
    backend.stop();
  }

  @Test
  public void ratingIsAskedForOnceTheUserHasTexted() throws Exception {
    Message refused = new RateApplicationRequest().send();
    assertEquals(0, refused.arg1);
    assertEquals(Boolean.FALSE, refused.obj);
    assertTrue(Preferences.App.Rating.shouldRequestRating());

    InboxActivity inbox = inboxAskingForRating();
    assertFalse(Preferences.App.Rating.shouldRequestRating());
    // Five stars: the follow-up's Rate App opens the app's store page.
    Intent store = rateAndTapTheFollowUp(inbox, 5);
    assertEquals(Intent.ACTION_VIEW, store.getAction());
    assertEquals("https://play.google.com/store/apps/details?id=" + inbox.getPackageName(), store.getDataString());
  }

  @Test
  public void twoStarsLeadToContactSupport() throws Exception {
    InboxActivity inbox = inboxAskingForRating();
    AccountScreens.assertMailsSupport(inbox, rateAndTapTheFollowUp(inbox, 2));
  }

  /** The user texts, opens the inbox and the server allows the service's question: the inbox is to show the rate dialog. */
  private static InboxActivity inboxAskingForRating() throws Exception {
    Message sent = new SendTextMessageRequest("hi", "14155550123", 1, "14155550100", 1, "Ann", new ArrayList<Long>(), false, null).send();
    assertEquals(String.valueOf(sent.obj), 0, sent.arg1);
    InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
    Message allowed = new RateApplicationRequest().send();
    assertEquals(Boolean.TRUE, allowed.obj);
    return inbox;
  }

  /** Picks the stars in the inbox's rate dialog, taps its follow-up's button and returns the screen that opens. */
  private static Intent rateAndTapTheFollowUp(final InboxActivity inbox, int stars) throws Exception {
    SignedInBackend.await("the rate dialog", () -> {
      ShadowLooper.idleMainLooper();
      return inbox.getSupportFragmentManager().findFragmentByTag("rate_us_dialog") instanceof DialogHelper.RateUsDialog;
    });
    DialogFragment rate = (DialogFragment) inbox.getSupportFragmentManager().findFragmentByTag("rate_us_dialog");
    ((RatingBar) rate.getDialog().findViewById(R.id.ratingBar)).setRating(stars);
    final String followUp = "rate_us_followup_" + stars;
    SignedInBackend.await("the follow-up", () -> inbox.getSupportFragmentManager().findFragmentByTag(followUp) != null);
    DialogFragment dialog = (DialogFragment) inbox.getSupportFragmentManager().findFragmentByTag(followUp);
    shadowOf(inbox).clearNextStartedActivities();
    ((AlertDialogCompat) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    return shadowOf(inbox).getNextStartedActivity();
  }
}
