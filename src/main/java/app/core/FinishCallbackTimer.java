/*
 * Acts as a one-shot countdown. The tick interval equals the total time, onTick does nothing, and
 * onFinish sets the finished flag before calling the subclass's onTimeUp.
 */
package app.core;

import android.os.CountDownTimer;

public abstract class FinishCallbackTimer extends CountDownTimer {

  private boolean finished = false;

  public FinishCallbackTimer(final int time) {
    super(time, time);
  }

  @Override public void onFinish() {
    this.finished = true;
    onTimeUp();
  }

  @Override public void onTick(final long millisUntilFinished) {
  }

  protected abstract void onTimeUp();

  public boolean isFinished() {
    return finished;
  }
}
