/*
 * When the timer fires after the 70000 ms that getTimeoutMillis reports, logs the idle state and
 * sends message 2058 through the request dispatcher.
 */
package app.core;

import java.util.TimerTask;

public class IdleTimerTask extends TimerTask {

  public int getTimeoutMillis() {
    return 70000;
  }

  @Override
  public void run() {
    AdlibLogger.getInstance().info(AdlibLogger.LogArea.BASIC, "70 seconds with no user interaction have passed." +
            "Application enters idle state.Get Ads shall not be triggered anymore.");
    RequestDispatcher.getInstance().sendWhat(2058);
  }
}
