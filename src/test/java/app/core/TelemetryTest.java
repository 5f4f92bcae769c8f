/*
 * Starts a local backend server and the splash activity, then switches error and performance
 * reporting on and saves a crash. A connectivity broadcast, an event and a perf timing follow, and
 * the test polls the server's log entries until three distinct names appear. The crash report is
 * expected to be sent exactly once, which leaves the saved crash ID at -1.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.galvidex.common.store.Preferences;
import com.galvidex.textfree.call.activities.TFSplash;
import com.galvidex.textfree.call.messages.AppOnServer;

import com.galvidex.textfree.call.messages.ServerAccount;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import server.BackendServer;

/**
 * Telemetry (P11): a crash kept from the last run is reported once the network is back; events and timings
 * the app logs reach the log endpoints when the server has switched reporting on.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TelemetryTest {

  /**
   * A new server is created for each test; setup also points the app's server account at it before
   * the splash screen starts.
   */
  private BackendServer server;

  @Before
  public void pointAtServer() throws Exception {
    server = BackendServer.start();
    ServerAccount.pointAt(server);
    Robolectric.buildActivity(TFSplash.class, new Intent(Intent.ACTION_MAIN)).setup();
  }

  @After
  public void stop() throws Exception {
    // Waits for the app's background server work to finish before the server is stopped.
    AppOnServer.awaitBackgroundWork();
    server.stop();
  }

  @Test
  public void crashEventsAndTimingsReachTheLogEndpoints() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // what the server's auth reply (reportErrors, reportPerf) switches on
    Preferences.Reporting.setErrorReportingEnabled(true);
    Preferences.Reporting.setPerfReportingEnabled(true);
    // Keeps a crash as if it came from an earlier run; it is reported only after the connectivity
    // broadcast below.
    Preferences.Debug.Crash.saveCrash(new IllegalStateException("boom"));

    // The connectivity broadcast is what triggers sending the saved crash.
    app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    EventLogger.getInstance().logEvent("Launches App", "launcher/recents");
    PerfEventLogger.logPerfEvent("Splash", 1.5f, 1);

    Set<String> names = new HashSet<String>();
    // Polls up to 60 times at 100 ms each, about six seconds, and stops early once three distinct
    // names are seen.
    for (int i = 0; i < 60 && names.size() < 3; i++) {
      Thread.sleep(100);
      ShadowLooper.idleMainLooper();
      // The name set is rebuilt from the server's full log list each round, so names are counted
      // once, however many entries carry them.
      names.clear();
      for (Map<String, Object> entry : server.getBackend().getLogs()) {
        names.add(String.valueOf(entry.get("name")));
      }
    }
    assertTrue(names.toString(), names.contains("log/app/crashReport"));
    assertTrue(names.toString(), names.contains("log/event"));
    assertTrue(names.toString(), names.contains("log/perfEvent"));
    // A crash ID of -1 means no crash is left waiting to be reported.
    assertEquals("the crash is reported once", -1L, Preferences.App.State.getCrashId());
  }
}
