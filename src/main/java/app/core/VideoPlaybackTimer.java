/*
 * Played time grows only at pause, by the span since the last resume. Remaining time is the ad's
 * duration minus that total.
 */
package app.core;

/**
 * Keeps track of how long the video has played so the remaining time can be queried.
 *
 */
public class VideoPlaybackTimer {

  private boolean ended;
  private boolean trackingEnabled;
  private boolean paused;
  private long lastResumeTime;
  private long playedMillis;
  private AdRequest ad;

  public VideoPlaybackTimer(AdRequest ad) {
    this.ad = ad;
    this.trackingEnabled = true;
  }

  public boolean isTrackingEnabled() {
    return trackingEnabled;
  }

  public void setTrackingEnabled(boolean trackingEnabled) {
    this.trackingEnabled = trackingEnabled;
  }

  public boolean isEnded() {
    return ended;
  }

  public void setEnded(boolean ended) {
    this.ended = ended;
  }

  public void resume() {
    paused = false;
    lastResumeTime = System.currentTimeMillis();
  }

  public void pause() {
    paused = true;
    // Counts only when tracking is on and a resume is pending. Clearing lastResumeTime stops a
    // second pause from counting the same span. For example, a resume at 10000 and a pause at
    // 13500 add 3500.
    if (trackingEnabled && lastResumeTime != 0) {
      long currentTime = System.currentTimeMillis();
      long diff = currentTime - lastResumeTime;
      lastResumeTime = 0;
      playedMillis += diff;
      AdlibLogger.getInstance().debug(ad.getAdType(), "Paused video ad after " + diff + " ms. The current ad has " + playedMillis + " ms total play time.");
    }
  }

  public boolean isPaused() {
    return paused;
  }

  /**
   * Excludes the span still running since the last resume.
   */
  public long getPlayedMillis() {
    return playedMillis;
  }

  /**
   * Floored at 0; a duration of 15000 with 3500 played leaves 11500.
   */
  public long getRemainingMillis() {
    return Math.max(ad.getDuration() - playedMillis, 0);
  }
}
