package com.galvidex.textfree.call.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import app.core.DialogHelper;
import app.core.RateApplicationRequest;
import app.core.SendTextMessageRequest;

import com.galvidex.common.store.Preferences;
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
 * the app, and stops asking once the server says yes; the inbox then shows the rate dialog.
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

    Message sent = new SendTextMessageRequest("hi", "14155550123", 1, "14155550100", 1, "Ann", new ArrayList<Long>(), false, null).send();
    assertEquals(String.valueOf(sent.obj), 0, sent.arg1);
    final InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
    Message allowed = new RateApplicationRequest().send();
    assertEquals(Boolean.TRUE, allowed.obj);
    assertFalse(Preferences.App.Rating.shouldRequestRating());
    SignedInBackend.await("the rate dialog", () -> {
      ShadowLooper.idleMainLooper();
      return inbox.getSupportFragmentManager().findFragmentByTag("rate_us_dialog") instanceof DialogHelper.RateUsDialog;
    });
  }
}
