/*
 * Sets the player volume when run. Any exception is logged under the view's display mode instead
 * of escaping to the thread that runs it.
 */
package app.core;

import com.galvidex.adlib.video.VideoExoView;

public class VideoVolumeRunnable implements Runnable {

    final VideoExoView view;
    final float volume;

    public VideoVolumeRunnable(VideoExoView view, float volume) {
      this.view = view;
      this.volume = volume;
    }

    @Override
    public void run() {
      try {
        view.videoView.setVolume(volume);
      } catch (Exception e) {
        AdlibLogger.getInstance().logThrowable(view.displayMode, e);
      }
    }
  }
