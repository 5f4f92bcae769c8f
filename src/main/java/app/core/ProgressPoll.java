package app.core;

import com.galvidex.adlib.video.VideoExoView;

/**
 * Shows, on the UI thread, the seconds of video left as the progress timer last saw them.
 */
public class ProgressPoll implements Runnable {
    final VideoExoView.ProgressTask task;

    public ProgressPoll(VideoExoView.ProgressTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        VideoExoView.getProgressLabel(task.getView()).setText(Integer.toString((task.getDuration() - task.getPosition()) / 1000));
    }
}
