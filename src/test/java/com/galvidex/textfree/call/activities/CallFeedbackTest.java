/*
 * Starts a signed-in backend, opens the feedback screen with a called number and a SIP call id,
 * rates the call poor, and ticks the dropped-call box. It then taps the tv_login view and polls
 * the server's request logs for a voice/feedback entry that carries the call id. The screen must
 * be finishing by then.
 */
package com.galvidex.textfree.call.activities;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;

import com.galvidex.ppa.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** After a call (V4): a poor rating asks for details, and the details are sent to the server as the screen closes. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CallFeedbackTest {

  private SignedInBackend backend;

  @After
  public void stop() {
    backend.stop();
  }

  @Test
  public void aPoorCallsDetailsReachTheServer() throws Exception {
    backend = SignedInBackend.start();

    CallFeedback screen = Robolectric.buildActivity(CallFeedback.class, new Intent()
        .putExtra("calledPhone", "14155550100").putExtra("sipCallId", "sip-1")).setup().get();
    // The poor rating has to come first, because it brings up the detail checkboxes ticked on the
    // next line.
    screen.findViewById(R.id.button_poor).performClick();
    ((CheckBox) screen.findViewById(R.id.cb_dropped)).setChecked(true);
    // The test relies on this tap to send the details and close the screen.
    screen.findViewById(R.id.tv_login).performClick();

    // The call id may travel in the request body or in its parameters, so the two are joined
    // before the contains check.
    SignedInBackend.await("the details sent", () -> backend.server.getBackend().getLogs().stream()
        .anyMatch(log -> "voice/feedback".equals(log.get("name"))
            && (String.valueOf(log.get("body")) + log.get("params")).contains("sip-1")));
    assertTrue(screen.isFinishing());
  }
}
