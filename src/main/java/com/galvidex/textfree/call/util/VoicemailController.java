/*
 * Keeps one shared controller that plays conversation voicemails one at a time. loadItem stops
 * whatever was playing, binds the new item, and then does one of two things. If the voicemail is
 * cached, it plays the file at once. Otherwise it starts LoadAudioTask and posts a timeout check
 * on the main-thread handler, and the task's result comes back through the response or error
 * listener. play builds a MediaPlayer on the cache file, routes audio by the speaker preference
 * and prepares it asynchronously, leaving preparation and completion to helper objects that reach
 * back through the static accessors. The state, the item and the player are shared by all these
 * paths, and the bound item hears of state changes through setState or notifyReset.
 */
package com.galvidex.textfree.call.util;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.galvidex.common.store.Preferences;
import com.galvidex.textfree.call.app.TFApplication;
import com.galvidex.textfree.call.ui.conversation.ConversationVoicemailItem;

import app.core.AppLogger;
import app.core.EventBus;
import app.core.PlaybackView;
import app.core.Response;
import app.core.VoicemailCheckRunnable;
import app.core.VoicemailControllerListener;
import app.core.VoicemailErrorListener;
import app.core.VoicemailPreparedListener;
import app.core.VoicemailResetRunnable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.logging.Level;

/**
 * Plays one voicemail at a time for the conversation's voicemail items. A voicemail is fetched
 * from its URL into the cache once and played from there, through the earpiece or the speaker;
 * the item bound to the voicemail being played is kept up to date with state and progress.
 */
public class VoicemailController implements ConversationVoicemailItem.PlaybackController {

    /** Where the voicemail is heard. */
    public enum AudioOutput {
        /**
         * Uses in-communication audio mode with the speakerphone off, so the voicemail is heard
         * from the earpiece.
         */
        HEADSET,
        /**
         * Uses normal audio mode with the speakerphone on.
         */
        SPEAKER
    }

    /**
     * While the state stays PLAYING, the progress updater reposts itself this often, so the item's
     * progress moves in 200 ms steps.
     */
    private static final long PROGRESS_INTERVAL_MS = 200;
    /**
     * The VoicemailCheckRunnable posted by loadItem runs 30 seconds after a fetch starts, whether
     * or not the fetch has finished.
     */
    private static final long DOWNLOAD_TIMEOUT_MS = 30000;
    /**
     * Used as both the connect timeout and the read timeout of the fetch, so a stalled download
     * fails after 15 seconds without data.
     */
    private static final int CONNECT_TIMEOUT_MS = 15000;
    /**
     * Name of the subdirectory of the application cache directory that holds fetched voicemails;
     * cacheFile and LoadAudioTask both build paths under it.
     */
    private static final String CACHE_DIR = "voicemails";

    /**
     * Created lazily under the class lock by getInstance, so every caller shares one player and
     * one bound item.
     */
    private static VoicemailController instance;

    /**
     * Bound to the main looper, so progress updates, the timeout check and the completion reset
     * all run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Given to each LoadAudioTask; on success it receives the cache file.
     */
    private final Response.Listener<Object> responseListener = new VoicemailControllerListener(this);
    /**
     * Receives failures from both the fetch and play's IOException, each wrapped in a VolleyError.
     */
    private final Response.ErrorListener errorListener = new VoicemailErrorListener(this);
    /**
     * Reposts itself only while the state is PLAYING. Pausing or reset therefore ends the loop
     * after at most one more update.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (state == PlaybackView.PlaybackState.PLAYING) {
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    /**
     * The view that mirrors playback; releaseItem can set it to null while playback goes on, so
     * every use checks for null.
     */
    private PlaybackView item;
    /**
     * Taken from the item's title and cleared by reset; source keeps the same string after reset.
     */
    private String currentId;
    /**
     * Serves both as the URL to fetch and as the key for cacheFile.
     */
    private String source;
    private MediaPlayer player;
    private LoadAudioTask loadTask;
    private PlaybackView.PlaybackState state = PlaybackView.PlaybackState.STOPPED;
    /**
     * Set when a fetch starts and cleared by reset; hasPendingPlayback pairs it with the
     * DOWNLOADING state.
     */
    private boolean loading;
    /**
     * Set from outside through setDuration and passed as the total to the item's progress; reset
     * returns it to 0.
     */
    private int duration;

    private VoicemailController() {
    }

    public static synchronized VoicemailController getInstance() {
        if (instance == null) {
            instance = new VoicemailController();
        }
        return instance;
    }

    // ---- accessors for the helper listeners and runnables ----

    public static Handler getHandler(VoicemailController controller) {
        return controller.handler;
    }

    public static String getSource(VoicemailController controller) {
        return controller.source;
    }

    public static MediaPlayer getPlayer(VoicemailController controller) {
        return controller.player;
    }

    /**
     * Goes through the private setState so that the bound item is updated as well as the field.
     */
    public static void setState(VoicemailController controller, PlaybackView.PlaybackState state) {
        controller.setState(state);
    }

    public static void setDuration(VoicemailController controller, int duration) {
        controller.duration = duration;
    }

    public static void setLoading(VoicemailController controller, boolean loading) {
        controller.loading = loading;
    }

    public static void startProgressUpdates(VoicemailController controller) {
        // Removing any queued copy first keeps repeated calls from running two update loops at
        // once.
        controller.handler.removeCallbacks(controller.progressUpdater);
        controller.handler.post(controller.progressUpdater);
    }

    /**
     * Plays the fetched voicemail from the cache.
     */
    public static void startPlayback(VoicemailController controller) {
        controller.play();
    }

    /**
     * Only the view is changed here; reset sets the state field directly and does not tell the
     * item.
     */
    public static void notifyReset(VoicemailController controller) {
        if (controller.item != null) {
            controller.item.setState(PlaybackView.PlaybackState.STOPPED);
        }
    }

    // ---- PlaybackController ----

    @Override
    public boolean isDownloading() {
        return state == PlaybackView.PlaybackState.DOWNLOADING;
    }

    @Override
    public boolean isPlaying() {
        return state == PlaybackView.PlaybackState.PLAYING;
    }

    @Override
    public boolean isPaused() {
        return state == PlaybackView.PlaybackState.PAUSED;
    }

    @Override
    public String getCurrentId() {
        return currentId;
    }

    /**
     * Starts the item's voicemail: from the cache when it was fetched before, else after fetching
     * it. A fetch still pending after the timeout is given up.
     */
    @Override
    public void loadItem(PlaybackView newItem) {
        // A voicemail paused in another bubble is stopped there too.
        stopPlayback();
        // The previous player and fetch were released by stopPlayback above, so only the new
        // item's voicemail can be active from here on.
        item = newItem;
        currentId = newItem.getTitle();
        // The item's title doubles as the voicemail URL.
        source = currentId;
        // A file from an earlier fetch is played at once, with no network request and no timeout
        // check.
        if (cacheFile(source).exists()) {
            Preferences.VOICEMAIL.SOURCE.set("cache");
            play();
            return;
        }
        // DOWNLOADING is pushed to the item so it can show the fetch; the state stays there until
        // a helper changes it or reset runs.
        loading = true;
        setState(PlaybackView.PlaybackState.DOWNLOADING);
        loadTask = new LoadAudioTask(source, responseListener);
        loadTask.execute();
        // This runnable is not kept, so reset never removes it; when it runs, hasPendingPlayback
        // tells whether the fetch it was posted for is still waiting.
        handler.postDelayed(new VoicemailCheckRunnable(this), DOWNLOAD_TIMEOUT_MS);
    }

    @Override
    public void attachItem(PlaybackView newItem) {
        item = newItem;
        // A newly attached view receives the current state and progress, so it matches a playback
        // that started under another view; a stopped controller leaves it as it is.
        if (state != PlaybackView.PlaybackState.STOPPED) {
            newItem.setState(state);
            updateProgress();
        }
    }

    @Override
    public void releaseItem(PlaybackView oldItem) {
        // Only the currently bound view is detached, so releasing a stale view cannot unbind the
        // one now showing playback.
        if (item == oldItem) {
            item = null;
        }
    }

    @Override
    public void seekTo(int position) {
        // Seeking is allowed only once the player is prepared and running or paused; while
        // downloading or stopped the call does nothing.
        if (player != null && (isPlaying() || isPaused())) {
            player.seekTo(position);
            updateProgress();
        }
    }

    /**
     * Switches between earpiece and speaker; a voicemail playing goes on from the same place.
     */
    @Override
    public void toggleSpeaker() {
        // The preference is flipped and applied at once through routeAudio. The player's stream
        // type is chosen only when play builds it.
        final boolean speakerOn = !Preferences.Calls.Settings.isSpeakerOn();
        Preferences.Calls.Settings.setSpeakerOn(speakerOn);
        routeAudio(speakerOn ? AudioOutput.SPEAKER : AudioOutput.HEADSET);
        // Announces the speaker change on the EventBus under 4006.
        EventBus.getInstance().post(4006);
    }

    @Override
    public void stopPlayback() {
        reset();
        // reset sets the state field directly, so this call is what shows STOPPED on the bound
        // item.
        notifyReset(this);
    }

    @Override
    public void pause() {
        // Pausing only acts on a playing voicemail; a second pause or a pause during download is
        // ignored.
        if (player != null && isPlaying()) {
            player.pause();
            setState(PlaybackView.PlaybackState.PAUSED);
        }
    }

    @Override
    public void resume() {
        if (player != null && isPaused()) {
            player.start();
            setState(PlaybackView.PlaybackState.PLAYING);
            // Restarts the progress loop that stopped when the state left PLAYING.
            startProgressUpdates(this);
        }
    }

    // ---- pending fetch ----

    public boolean hasPendingPlayback() {
        // True only while a fetch started by loadItem has not finished or been reset.
        return loading && isDownloading();
    }

    public void cancelPlayback() {
        // Logs the source that timed out, then drops the whole playback like any other stop.
        AppLogger.getInstance().log(Level.INFO, "Voicemail fetch timed out: " + source);
        stopPlayback();
    }

    /**
     * Stops and forgets the voicemail being played or fetched.
     */
    public void reset() {
        // Stops the progress loop first, so it cannot read a player that is about to be released.
        handler.removeCallbacks(progressUpdater);
        if (loadTask != null) {
            // Cancelling interrupts the download; AsyncTask then skips onPostExecute, so a
            // cancelled fetch never starts playback.
            loadTask.cancel(true);
            loadTask = null;
        }
        // Releasing the player also returns the audio mode to normal, undoing the in-communication
        // mode routeAudio may have set for the earpiece.
        if (player != null) {
            player.release();
            player = null;
            ((AudioManager) TFApplication.getTFApplication().getSystemService(android.content.Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
        }
        loading = false;
        duration = 0;
        // The state is set directly, with no call to setState, so the bound item keeps its old
        // state until notifyReset.
        state = PlaybackView.PlaybackState.STOPPED;
        currentId = null;
    }

    // ---- playback ----

    private void setState(PlaybackView.PlaybackState newState) {
        state = newState;
        if (item != null) {
            item.setState(newState);
        }
    }

    private void updateProgress() {
        // Progress is only sent while a player exists and is playing or paused; during download or
        // after reset nothing is sent.
        if (item != null && player != null && (isPlaying() || isPaused())) {
            // The voicemail item takes the total first and the position second.
            item.setProgress(duration, player.getCurrentPosition());
        }
    }

    private void play() {
        // source is null until the first loadItem, and play does nothing then.
        if (source == null) {
            return;
        }
        final MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            // The speaker uses the music stream; the earpiece uses the voice-call stream.
            mediaPlayer.setAudioStreamType(Preferences.Calls.Settings.isSpeakerOn() ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL);
            mediaPlayer.setDataSource(cacheFile(source).getAbsolutePath());
            mediaPlayer.setOnPreparedListener(new VoicemailPreparedListener(this));
            // Completion arrives from the media player, and the reset it triggers is posted to the
            // main-thread handler.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    handler.post(new VoicemailResetRunnable(VoicemailController.this));
                }
            });
            // The player is stored before preparation, so a reset during prepareAsync can still
            // release it.
            player = mediaPlayer;
            routeAudio(Preferences.Calls.Settings.isSpeakerOn() ? AudioOutput.SPEAKER : AudioOutput.HEADSET);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            // A player that failed setup is released and forgotten, and the error goes to the same
            // listener a failed fetch uses.
            mediaPlayer.release();
            player = null;
            errorListener.onErrorResponse(new VolleyError(e));
        }
    }

    private void routeAudio(AudioOutput output) {
        AudioManager audioManager = (AudioManager) TFApplication.getTFApplication().getSystemService(android.content.Context.AUDIO_SERVICE);
        // The mode and the speakerphone flag are set together for each output; the player's stream
        // type is not changed here.
        switch (output) {
            case HEADSET:
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                audioManager.setSpeakerphoneOn(false);
                break;
            case SPEAKER:
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.setSpeakerphoneOn(true);
                break;
        }
    }

    private static File cacheFile(String source) {
        File dir = new File(TFApplication.getTFApplication().getCacheDir(), CACHE_DIR);
        // The file name is the hex hashCode, an underscore and the length. For example, a source
        // whose hashCode is 255 and length is 40 gives "ff_40", and a hashCode of -1 gives
        // "ffffffff_40".
        return new File(dir, Integer.toHexString(source.hashCode()) + "_" + source.length());
    }

    /**
     * Fetches a voicemail into the cache, unless it is there already, and tells the listener
     * (when there is one) that it can be played, or the error listener why not.
     */
    public class LoadAudioTask extends AsyncTask<Void, Void, Exception> {
        private final String url;
        private final Response.Listener<Object> listener;

        public LoadAudioTask(String url, Response.Listener<Object> listener) {
            this.url = url;
            this.listener = listener;
        }

        @Override
        protected Exception doInBackground(Void... params) {
            // With no URL the task fails at once instead of opening a connection.
            if (url == null) {
                return new IOException("No voicemail to fetch");
            }
            final File target = cacheFile(url);
            // A voicemail already in the cache counts as a successful fetch, so the listener still
            // gets the file.
            if (target.exists()) {
                return null;
            }
            HttpURLConnection connection = null;
            try {
                // Creates the voicemails directory on first use; the file streams below would fail
                // without it.
                target.getParentFile().mkdirs();
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
                connection.setReadTimeout(CONNECT_TIMEOUT_MS);
                // Any non-2xx status is rejected. For example, 404 / 100 = 4 fails, while 200 or
                // 206 gives 2 and goes on.
                if (connection.getResponseCode() / 100 != 2) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
                }
                // The download goes to a ".part" file and is renamed only when complete, so an
                // interrupted fetch never leaves a partial file under the name loadItem treats as
                // cached.
                final File partial = new File(target.getPath() + ".part");
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(partial);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    // Reading ends at end of stream or as soon as the task is cancelled.
                    while ((n = in.read(buffer)) > 0 && !isCancelled()) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                    in.close();
                }
                // A cancelled download leaves no partial file behind; AsyncTask does not deliver
                // this result to onPostExecute.
                if (isCancelled()) {
                    partial.delete();
                    return null;
                }
                if (!partial.renameTo(target)) {
                    throw new IOException("Could not store " + target);
                }
                return null;
            } catch (IOException e) {
                // The error is returned instead of thrown, so onPostExecute reports it on the main
                // thread.
                return e;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(Exception error) {
            // A result from a task that is no longer the current one, such as one replaced by a
            // later loadItem, is dropped.
            if (listener == null || loadTask != this) {
                return;
            }
            loadTask = null;
            if (error == null) {
                listener.onResponse(cacheFile(url), null);
            } else {
                errorListener.onErrorResponse(new VolleyError(error));
            }
        }
    }
}
