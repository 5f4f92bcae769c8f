package com.galvidex.textfree.call.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.core.AlertDialogCompat;
import app.core.AppLogger;

import com.galvidex.ppa.R;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Level;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

/** Logs (D6): the support menu exports the app log, the Logs screen shows it and sends it by e-mail through the server. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LogsTest {

  private SignedInBackend backend;

  @Before
  public void signIn() throws Exception {
    // The app logger is made once per process; the one an earlier test's application made writes to a folder gone since.
    Field instance = AppLogger.class.getDeclaredField("instance");
    instance.setAccessible(true);
    instance.set(null, null);
    Context context = RuntimeEnvironment.getApplication();
    AppLogger.init(context.getString(R.string.log_name), context.getString(R.string.log_file_name), false);
    // The level the Logs screen's picker sets; with none stored the app logs nothing.
    AppLogger.getInstance().setLevel(Level.INFO);
    backend = SignedInBackend.start();
  }

  @After
  public void stop() {
    backend.stop();
  }

  /** The next screen of the given class started (the splash screen's own start to the inbox may come first). */
  private static Intent next(android.app.Activity from, Class<?> screen) throws InterruptedException {
    Intent[] started = new Intent[1];
    SignedInBackend.await("the next screen", () -> {
      for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
        if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
          started[0] = i;
          return true;
        }
      }
      return false;
    });
    return started[0];
  }

  private static String readText(File file) {
    try {
      return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    } catch (IOException e) {
      throw new AssertionError(e);
    }
  }

  @Test
  public void exportedLogIsShownAndSentByMail() throws Exception {
    AppLogger.getInstance().info("LogsTest marker line");
    // The logger writes on its own thread; wait until the line is in its file.
    File written = File.createTempFile("log", ".txt");
    SignedInBackend.await("the line in the app log", () -> AppLogger.getInstance().exportLogTo(written.getPath())
        && readText(written).contains("LogsTest marker line"));
    Support support = Robolectric.buildActivity(Support.class, new Intent().putExtra(Support.KEY_USERTYPE, 2)).setup().get();
    ListView list = (ListView) support.findViewById(android.R.id.list);
    list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    Intent logsIntent = next(support, Logs.class);
    assertEquals(Logs.class.getName(), logsIntent.getComponent().getClassName());

    Logs logs = Robolectric.buildActivity(Logs.class, logsIntent).setup().get();
    logs.findViewById(R.id.button_view_logs).performClick();
    ViewLogs view = Robolectric.buildActivity(ViewLogs.class, next(logs, ViewLogs.class)).setup().get();
    TextView content = (TextView) view.findViewById(R.id.logs_content);
    SignedInBackend.await("the log lines", () -> content.length() > 0);
    view.findViewById(R.id.button_page_last).performClick();
    String exported = readText(new File(logsIntent.getStringExtra("log_file_path")));
    assertTrue(exported.contains("LogsTest marker line"));
    // the last page shows the log's last lines, each on its own line
    assertTrue(exported.replace("\r", "").endsWith(content.getText().toString()));

    logs.findViewById(R.id.button_send_logs).performClick();
    ((AlertDialogCompat) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    SendLogs send = Robolectric.buildActivity(SendLogs.class, next(logs, SendLogs.class)).setup().get();
    ((EditText) send.findViewById(R.id.tv_logs_subject)).setText("Dropped call ");
    ((EditText) send.findViewById(R.id.tv_logs_email)).setText("ann@example.com");
    send.findViewById(R.id.button_submit_logs).performClick();

    SignedInBackend.await("the mail", () -> !backend.server.getBackend().getOutbox().isEmpty());
    Map<String, Object> mail = backend.server.getBackend().getOutbox().get(0);
    assertEquals("ann@example.com", mail.get("to"));
    assertTrue(String.valueOf(mail.get("body")).contains("LogsTest marker line"));
  }

  @Test
  public void aLoggerWithoutLogFileClearsWithoutFailing() throws Exception {
    // the logger with a file that signIn made is dropped; the next test's signIn makes it again
    Field instance = AppLogger.class.getDeclaredField("instance");
    instance.setAccessible(true);
    instance.set(null, null);
    AppLogger.init("no file", null, false);
    // what the Logs screen's clear button ends in
    AppLogger.getInstance().clearLogFile();
  }

  @Test
  public void anInvalidAddressIsRefusedOnTheForm() throws Exception {
    SendLogs send = Robolectric.buildActivity(SendLogs.class, new Intent().putExtra("log_file_path", "/nonexistent")).setup().get();
    ((EditText) send.findViewById(R.id.tv_logs_email)).setText("ann");
    send.findViewById(R.id.button_submit_logs).performClick();
    assertEquals(send.getString(R.string.logs_notice_required), ((TextView) send.findViewById(R.id.tv_sl_notice)).getText().toString());
    assertTrue(backend.server.getBackend().getOutbox().isEmpty());
    // with a valid address but no log file to read, the failure is noted and the sending spinner goes away
    ((EditText) send.findViewById(R.id.tv_logs_email)).setText("ann@example.com");
    send.findViewById(R.id.button_submit_logs).performClick();
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
    assertTrue(((TextView) send.findViewById(R.id.tv_sl_notice)).length() > 0);
  }
}
