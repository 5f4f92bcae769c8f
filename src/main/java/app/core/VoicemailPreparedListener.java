/*
 * Once the media player is prepared, starts a background LoadAudioTask for the controller's
 * source. It then switches the controller to PLAYING, starts playback, records the duration and
 * begins progress updates.
 */
package app.core;

import android.media.MediaPlayer;
import android.os.AsyncTask;

import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.galvidex.textfree.call.util.VoicemailController;

public class VoicemailPreparedListener implements MediaPlayer.OnPreparedListener {

    final VoicemailController controller;

    public VoicemailPreparedListener(VoicemailController controller) {
        this.controller = controller;
    }

    @Override public void onPrepared(MediaPlayer mediaPlayer) {
        VoicemailController.LoadAudioTask task = controller.new LoadAudioTask(VoicemailController.getSource(controller), null);
        Void[] voids = new Void[0];
        // Tasks that are AsyncTasks run through the instrumentation wrapper so they are tracked;
        // any other task type runs through its own execute.
        if (!(task instanceof AsyncTask)) {
            task.execute(voids);
        } else {
            AsyncTaskInstrumentation.execute((AsyncTask) task, voids);
        }

        VoicemailController.setState(controller, PlaybackView.PlaybackState.PLAYING);
        VoicemailController.getPlayer(controller).start();
        VoicemailController.setDuration(controller, VoicemailController.getPlayer(controller).getDuration());
        VoicemailController.startProgressUpdates(controller);
    }

}
