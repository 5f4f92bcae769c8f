package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.galvidex.textfree.call.activities.SignedInBackend;
import com.galvidex.textfree.call.messages.ServerAccount;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** Call forwarding (V7): a state set in the app reaches the server as its redirect state and comes back from it. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PstnRedirectStateManagerTest {

  private SignedInBackend backend;

  @After
  public void stop() {
    backend.stop();
  }

  @Test
  public void forwardingToVoicemailIsSentToTheServer() throws Exception {
    backend = SignedInBackend.start();

    PstnRedirectStateManager manager = PstnRedirectStateManager.getInstance();
    Message updated = ServerAccount.send(2174,
        () -> manager.updatePstnState(PstnRedirectStateManager.PstnRedirectState.FORWARD_CALLS_TO_VOICEMAIL, true));
    assertEquals(String.valueOf(updated.obj), 0, updated.arg1);
    assertTrue(manager.isStateEnabled(PstnRedirectStateManager.PstnRedirectState.FORWARD_CALLS_TO_VOICEMAIL));

    Message fetched = ServerAccount.send(new GetRedirectStateRequest(), 2173);
    assertEquals(String.valueOf(fetched.obj), 0, fetched.arg1);
    assertEquals(PstnRedirectStateManager.PstnRedirectState.FORWARD_CALLS_TO_VOICEMAIL.getServerState(),
        ((GetRedirectStateRequest.RedirectState) fetched.obj).getState());
  }
}
