package com.galvidex.ppa.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Message;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.InboxActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Facebook photo sync offer (C5), as far as the older screen goes: it signs in to nothing; "no thanks" and the
 * end of a sync each lead to the main screen, the sync's end only once.
 */
@RunWith(RobolectricTestRunner.class)
public class FBConnectTest {

  @Test
  public void leadsToTheMainScreenOnDeclineOrOnceWhenTheSyncEnds() {
    FBConnect screen = Robolectric.buildActivity(FBConnect.class,
        new Intent(RuntimeEnvironment.getApplication(), FBConnect.class)).setup().get();
    screen.findViewById(R.id.tv_no_tks).performClick();
    assertEquals(1, inboxStarts(screen));

    screen.handleMessage(Message.obtain(null, 8001));
    screen.handleMessage(Message.obtain(null, 8004));
    assertEquals(1, inboxStarts(screen));
  }

  private static int inboxStarts(FBConnect screen) {
    int starts = 0;
    Intent started;
    while ((started = shadowOf(screen).getNextStartedActivity()) != null) {
      if (InboxActivity.class.getName().equals(started.getComponent().getClassName())) {
        starts++;
      }
    }
    return starts;
  }
}
