/*
 * For each integrator level, clears the captured log, sets the level and logs one message at each
 * SDK severity. It then compares the Android priorities captured under the prefixed tag with the
 * tail of the severity list that the level should let through. The @After method puts the level
 * back to error.
 */
package tv.melsadex.sdk.publisher;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.util.Log;

import app.core.SdkLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** The integrator's log level: each one lets through its own and the more severe SDK messages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MelsadexLogTest {

  @After
  public void restoreDefault() {
    MelsadexLog.setLogLevel(MelsadexLog.LogLevel.error);
  }

  @Test
  public void eachLevelMapsOntoTheSdkLogger() {
    List<Integer> all = Arrays.asList(Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR);
    for (MelsadexLog.LogLevel level : MelsadexLog.LogLevel.values()) {
      ShadowLog.clear();
      MelsadexLog.setLogLevel(level);
      SdkLog.verbose("t", "m");
      SdkLog.debug("t", "m");
      SdkLog.info("t", "m");
      SdkLog.warning("t", "m");
      SdkLog.error2("t", "m");

      List<Integer> logged = new ArrayList<>();
      // The SDK logs under its tag prefixed with "melsadex#".
      for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("melsadex#t")) {
        logged.add(item.type);
      }
      // getValue is a 1-based start into the list: a level whose value is 3 expects [INFO, WARN,
      // ERROR].
      assertEquals(level.toString(), all.subList(level.getValue() - 1, all.size()), logged);
    }
  }
}
