/*
 * A Robolectric test that starts a signed-in backend before the test and stops it after. The test
 * writes an app log into the logger's files directory and opens the help screen. It checks that
 * the three rows are laid out with non-empty labels, then taps contact-us and expects a support
 * e-mail. It then polls the backend's request log for a log upload and checks the upload's
 * parameters and user id. Last, it waits for the uploaded zip to be deleted while the plain log
 * remains.
 */
package com.galvidex.textfree.call.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import com.galvidex.common.logger.ServerLogger;
import com.galvidex.ppa.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** Help (D2): its rows show their labels; "Contact us" uploads the app log, archived, to the server, and e-mails support. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HelpActivityTest {

  private SignedInBackend backend;

  @Before
  public void signIn() throws Exception {
    backend = SignedInBackend.start();
  }

  @After
  public void stop() {
    backend.stop();
  }

  /**
   * Returns the first logged request named uploadLogFile, or null until one arrives, so callers
   * poll it through await.
   */
  private Map<String, Object> upload() {
    for (Map<String, Object> entry : backend.server.getBackend().getLogs()) {
      if ("uploadLogFile".equals(entry.get("name"))) {
        return entry;
      }
    }
    return null;
  }

  @Test
  public void contactUsUploadsTheAppLog() throws Exception {
    // The directory is created first so the stream below can create the log file even when the
    // directory does not exist yet.
    new File(ServerLogger.filesDir).mkdirs();
    File log = new File(ServerLogger.filesDir, "appLog.log");
    try (FileOutputStream out = new FileOutputStream(log)) {
      out.write("INFO : the call dropped\n".getBytes("UTF-8"));
    }
    HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
    for (int row : new int[] { R.id.layout_faq, R.id.layout_contact_us, R.id.layout_deactivate_account }) {
      ViewGroup shown = help.findViewById(row);
      assertTrue(shown.getHeight() > 0 && ((TextView) shown.getChildAt(0)).getText().length() > 0);
    }
    help.findViewById(R.id.layout_contact_us).performClick();
    AccountScreens.assertMailsSupport(help, shadowOf(help).getNextStartedActivity());

    SignedInBackend.await("the log upload", () -> upload() != null);
    Map<?, ?> params = (Map<?, ?>) upload().get("params");
    // substring(0, 7) throws if the file type is shorter than seven characters, which also fails
    // the test.
    assertEquals("appLog_", String.valueOf(params.get("fileType")).substring(0, 7));
    assertTrue(String.valueOf(params.get("fileName")).endsWith(".zip"));
    assertEquals(backend.userId, upload().get("userId"));
    File archive = new File(ServerLogger.filesDir, String.valueOf(params.get("fileName")));
    // Only the zip is expected to disappear after the upload; the log it was built from must still
    // exist.
    SignedInBackend.await("the archive removed", () -> !archive.exists());
    assertTrue(log.exists());
  }
}
