/*
 * When run, applies a mute setting to a video view, doing nothing if the view has been released;
 * the second setMuted argument is always false.
 */
package app.core;

import com.galvidex.adlib.video.VideoExoView;

public class VideoMuteRunnable implements Runnable {

  final VideoExoView view;
  final boolean muted;

  public VideoMuteRunnable(VideoExoView view, boolean muted) {
    this.view = view;
    this.muted = muted;
  }

  @Override
  public void run() {
    if (!VideoExoView.isReleased(view)) {
      view.setMuted(muted, false);
      view.videoView.isCompleted();
    }
  }
}
