/*
 * Records the current time in milliseconds at creation or on start(). logElapsed takes a label and
 * has an empty body.
 */
package app.core;

public class PerformanceTimer {

  long startTime;

  private PerformanceTimer() {
    this.start();
  }

  public static PerformanceTimer create() {
    return new PerformanceTimer();
  }

  public PerformanceTimer start() {
    startTime = System.currentTimeMillis();
    return this;
  }

  public void logElapsed(String prefix) {
  }
}
