package com.galvidex.textfree.call.app;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import app.core.BsmDatabase;
import app.core.CancelableGetRequest;
import app.core.EventBus;

import com.galvidex.textfree.call.activities.SignedInBackend;
import com.galvidex.textfree.call.voice.managers.VoiceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/**
 * Low-minutes rule (B4): with the balance the server reports under 540 minutes, the get-minutes info bar is shown
 * once the app has the balance (no other event needed); with 540 or more (minutes bought) it is taken down.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CommonTfServiceTest {

  private SignedInBackend backend;

  @Before
  public void signUp() throws Exception {
    backend = SignedInBackend.start();
  }

  @After
  public void stop() {
    backend.stop();
  }

  /** The message of the get-minutes bar shown now, or null. */
  private static String minutesBar() {
    BsmDatabase db = BsmDatabase.getInstance();
    db.open();
    Cursor bars = db.getActiveInfo();
    try {
      while (bars.moveToNext()) {
        if ("get_minutes_generated_id".equals(bars.getString(1))) {
          return bars.getString(2);
        }
      }
      return null;
    } finally {
      bars.close();
    }
  }

  private void balanceIs(final int minutes) throws Exception {
    backend.account().setMinutes(minutes);
    EventBus.getInstance().submit(new CancelableGetRequest());
    SignedInBackend.await("the balance", () -> VoiceManager.getInstance().getMinutesRemaining() == minutes);
  }

  @Test
  public void theGetMinutesBarFollowsTheBalance() throws Exception {
    balanceIs(539);
    SignedInBackend.await("the bar", () -> minutesBar() != null);
    assertEquals("You have 539 minutes left.", minutesBar());

    balanceIs(540);
    SignedInBackend.await("the bar to go", () -> minutesBar() == null);
  }
}
