/*
 * Lets the user record a voicemail greeting, with a 30-second cap passed to the recorder, and play
 * back a server greeting, a fresh recording or a saved local one. The view listens to both the
 * recorder and the player, and their callbacks drive two seek bars, a countdown, and the labels
 * and enabled state of the play and record buttons. Clicks start or stop each of them. reset
 * creates the recorder and player, so it must run before the methods that use them. Event-bus
 * requests stop activity or finalize the greeting file, and the host is kept informed through
 * VoicemailGreetingCallbacks.
 */
package com.galvidex.textfree.call.ui;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.voice.managers.VoiceManager;

import java.io.File;

import app.core.AppConfig;
import app.core.AudioPlayer;
import app.core.AudioRecorder;
import app.core.EventBus;
import app.core.FontUtils;
import app.core.GreetingTouchBlocker;
import app.core.MessageDescriptions;
import app.core.Request;
import app.core.RequestCallback;

public class VoicemailGreetingView extends RelativeLayout implements View.OnClickListener,
        AudioRecorder.RecordingListener, AudioPlayer.PlayerListener, RequestCallback {

    /**
     * Both seek bars use one scale: a progress of maxProgress stands for maxRecordingMillis of
     * audio.
     */
    private final long maxRecordingMillis = 30000L;
    private final int maxProgress = (1000);

    // View items in the layout
    private TextView playOrStopButton;
    private TextView recordOrStopButton;
    private SeekBar playbackSeekBar;
    private SeekBar recordingSeekBar;
    private ProgressBar loadingProgress;

    private VoicemailGreetingCallbacks callbacks;

    // Recording and playback data.
    private AudioRecorder recorder;
    private AudioPlayer audioPlayer;

    /**
     * audioSet becomes true when reset finds a URL or when a recording stops. useLocalRecording
     * marks that the player holds the saved local greeting, which decides the path getGreetingPath
     * returns.
     */
    private boolean audioSet;
    private String audioUrl;
    private boolean useLocalRecording;

    public VoicemailGreetingView(Context context) {
        super(context);
        initViews();
    }

    public VoicemailGreetingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public VoicemailGreetingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * This check is null-safe, unlike the other state checks, so it can be called before reset has
     * created the recorder.
     */
    public boolean isRecording() {
        return recorder != null && recorder.isRecording();
    }

    public void setVoicemailGreetingViewCallbacks(VoicemailGreetingCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.voicemail_greeting_view_layout, this);

        playOrStopButton = (TextView) findViewById(R.id.play_or_stop);
        recordOrStopButton = (TextView) findViewById(R.id.record_or_stop);
        playbackSeekBar = (SeekBar) findViewById(R.id.sb_voicemail_background);
        recordingSeekBar = (SeekBar) findViewById(R.id.sb_voicemail_foreground);
        loadingProgress = (ProgressBar) findViewById(R.id.loading_media);

        FontUtils.applyFont(getContext(), playOrStopButton, "fonts/Roboto-Medium.ttf");
        FontUtils.applyFont(getContext(), recordOrStopButton, "fonts/Roboto-Medium.ttf");

        playOrStopButton.setOnClickListener(this);
        recordOrStopButton.setOnClickListener(this);

        playbackSeekBar.setMax(maxProgress);
        recordingSeekBar.setMax(maxProgress);

        GreetingTouchBlocker touchBlocker = new GreetingTouchBlocker(this);
        playbackSeekBar.setOnTouchListener(touchBlocker);
        recordingSeekBar.setOnTouchListener(touchBlocker);

        // Subscribing here ties the view to the event bus from construction onward; the owner must
        // call unregisterListeners to end that.
        registerListeners();
    }

    // Subscribes to the request codes handled in onRequestCompleted.
    private void registerListeners() {
        EventBus.getInstance().registerListener(2190, this);
        EventBus.getInstance().registerListener(1025, this);
        EventBus.getInstance().registerPriorityListener(2038, this, Integer.MIN_VALUE);
        EventBus.getInstance().registerPriorityListener(2068, this, Integer.MIN_VALUE);
    }

    public void unregisterListeners() {
        EventBus.getInstance().removeListener(this);
    }

    /**
     * Rebuilds the recorder and the player, destroying any previous player. The load source is
     * chosen in order: a signed-out user gets a disabled play button and the host is told
     * recording is unavailable; otherwise a server URL wins, then a usable saved local recording,
     * which also sets useLocalRecording.
     */
    public void reset() {
        recorder = new AudioRecorder(maxRecordingMillis);
        recorder.setListener(this);

        audioSet = !TextUtils.isEmpty(audioUrl);

        playOrStopButton.setVisibility(audioSet ? VISIBLE : INVISIBLE);

        if (audioPlayer != null) {
            audioPlayer.destroy();
        }
        audioPlayer = new AudioPlayer();
        audioPlayer.setListener(this);
        useLocalRecording = false;

        int recordButtonText = audioSet ? R.string.rerecord_voicemail : R.string.record_voicemail;

        recordOrStopButton.setText(getContext().getString(recordButtonText));

        if (!AppConfig.Session.isSignedIn()) {
            if (callbacks != null) {
                callbacks.onRecordingUnavailable();
            }
            playOrStopButton.setEnabled(false);
        } else if (!TextUtils.isEmpty(audioUrl)) {
            // Check for the audio for the user here.
            audioPlayer.load(audioUrl);
        } else if (hasSavedGreeting()) {
            audioPlayer.load(AppConfig.FileUtils.localRecordingPath());
            recordOrStopButton.setText(getContext().getString(R.string.rerecord_voicemail));
            useLocalRecording = true;
        }

        audioPlayer.setSpeakerphoneOn(true);
    }

    public boolean hasRecording() {
        return audioSet && recorder.isStopped();
    }

    /**
     * A saved greeting needs a non-empty local path that the file helper also reports as usable.
     */
    public boolean hasSavedGreeting() {
        return !TextUtils.isEmpty(AppConfig.FileUtils.localRecordingPath()) &&
                AppConfig.FileUtils.isUsable(AppConfig.FileUtils.localRecordingPath());
    }

    public boolean hasGreeting() {
        return audioSet || hasSavedGreeting();
    }

    public boolean hasAudio() {
        return audioSet;
    }

    /**
     * Playback is toggled only while it is playing, so this call can never start it instead of
     * stopping it.
     */
    public void stopAll() {
        if (recorder.isRecording()) {
            recorder.stop();
            recordingSeekBar.setProgress(0);
        }
        if (audioPlayer.isPlaying()) {
            audioPlayer.togglePlayback();
        }
    }

    private void updateRecordingProgress(long millis) {
        // The math is done in long before the int cast. At 15000 ms the bar gets 15000*1000/30000
        // = 500 and the countdown shows 30 - 15 = 15 seconds; at 14500 ms the elapsed seconds
        // truncate to 14, so it shows 16.
        int value = (int) ((millis * maxProgress) / maxRecordingMillis);
        if (recorder.isRecording()) {
            playOrStopButton.setText(getContext().getString(R.string.recording_voicemail, (int) ((maxRecordingMillis / 1000) - millis / 1000)));
        }
        recordingSeekBar.setProgress(value);
    }

    private void updatePlaybackProgress(long millis) {
        // Uses the same scale as recording, so a 12000 ms greeting fills the bar to 400 of 1000.
        int value = (int) ((millis * maxProgress) / maxRecordingMillis);
        playbackSeekBar.setProgress(value);
    }

    /**
     * When idle the button reads Play, enabled unless the player is still preparing. While playing
     * it reads Stop. While recording it shows the full 30-second countdown and is disabled.
     */
    private void updatePlayButton() {
        if (!audioPlayer.isPlaying() && !recorder.isRecording()) {
            playOrStopButton.setText(getContext().getString(R.string.button_play));
            if (!audioPlayer.isPreparing()) {
                playOrStopButton.setEnabled(true);
            }
        } else if (audioPlayer.isPlaying() && !recorder.isRecording()) {
            playOrStopButton.setText(getContext().getString(R.string.stop));
            playOrStopButton.setEnabled(true);
        } else if (!audioPlayer.isPlaying() && recorder.isRecording()) {
            playOrStopButton.setText(getContext().getString(R.string.recording_voicemail, (int) (maxRecordingMillis / 1000)));
            playOrStopButton.setEnabled(false);
        }
    }

    /**
     * The checks run in order, so playback disables the button whatever the recorder's state.
     * Otherwise it reads re-record after a stopped recording, record or re-record by hasGreeting
     * when idle, and Stop while recording.
     */
    private void updateRecordButton() {
        if (audioPlayer.isPlaying()) {
            recordOrStopButton.setEnabled(false);
        } else if (recorder.isStopped() && !recorder.isRecording()) {
            recordOrStopButton.setText(getContext().getString(R.string.rerecord_voicemail));
            recordOrStopButton.setEnabled(true);
        } else if (!recorder.isStopped() && !recorder.isRecording()) {
            recordOrStopButton.setText(getContext().getString(hasGreeting() ? R.string.rerecord_voicemail : R.string.record_voicemail));
            recordOrStopButton.setEnabled(true);
        } else if (recorder.isRecording()) {
            recordOrStopButton.setText(getContext().getString(R.string.stop));
            recordOrStopButton.setEnabled(true);
        }
    }

    public void updateButtons() {
        updatePlayButton();
        updateRecordButton();
    }

    @Override
    public void onPlaybackCompleted() {
        updateButtons();
        recordingSeekBar.setProgress(0);
    }

    @Override
    public void onStopped(long recordingTimeElapsed) {
        audioSet = true;
        updateButtons();
        recordingSeekBar.setProgress(0);
        audioPlayer.destroy();
        String path = AppConfig.FileUtils.greetingFilePath();
        File file = new File(path);
        audioPlayer.load(path);
        useLocalRecording = false;
        if (callbacks != null) {
            if (file != null && file.exists()) {
                callbacks.onPlaybackEnabled(true);
                setAudioPlayerEnabled(isEnabled());
            } else {
                callbacks.onAudioMissing();
            }
        }
    }

    /**
     * The player's position drives the same foreground bar as recording does, which is why
     * onPlaybackCompleted zeroes that bar.
     */
    @Override
    public void onPositionChanged(long positionInMillis) {
        updateRecordingProgress(positionInMillis);
    }

    @Override
    public void onDurationKnown(long durationInMillis) {
        // Duration reports are ignored while recording, so the playback bar stays at the zero set
        // by the record click.
        if (!recorder.isRecording()) {
            updatePlaybackProgress(durationInMillis);
        }
    }

    @Override
    public void onLoadStarted() {
        loadingProgress.setVisibility(VISIBLE);
        playOrStopButton.setEnabled(false);
        recordOrStopButton.setEnabled(false);
        recordingSeekBar.setProgress(0);
    }

    @Override
    public void onPlayerReady() {
        loadingProgress.setVisibility(GONE);
        // If a load finishes mid-recording, the buttons are left as they are.
        if (!recorder.isRecording()) {
            playOrStopButton.setEnabled(true);
            recordOrStopButton.setEnabled(true);
        }
    }

    @Override
    public void onProgress(long millis) {
        updateRecordingProgress(millis);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.record_or_stop:
                if (recorder.isRecording()) {
                    stopAll();
                } else {
                    // Starting a recording clears the playback bar and the spinner. It also shows
                    // the play button to carry the countdown, since reset hides it when no audio
                    // is set, and tells the host playback is off until onStopped.
                    recorder.start();
                    playbackSeekBar.setProgress(0);
                    loadingProgress.setVisibility(GONE);

                    updateButtons();
                    playOrStopButton.setVisibility(VISIBLE);
                    if (callbacks != null) {
                        callbacks.onPlaybackEnabled(false);
                    }
                }
                break;
            case R.id.play_or_stop:
                audioPlayer.togglePlayback();
                updateButtons();
                break;
        }
    }

    /**
     * When signed in, this first stops activity and releases the player. It returns null without
     * callbacks or when the host refuses audio; otherwise it returns the saved local path if that
     * was loaded, else the fresh recording path.
     */
    public String getGreetingPath() {

        // Stop the playback
        if (AppConfig.Session.isSignedIn()) {
            stopAll();
            audioPlayer.releasePlayer();
            updateButtons();
        }

        if (callbacks == null || !callbacks.canUseAudio()) {
            return null;
        }

        return useLocalRecording ? AppConfig.FileUtils.localRecordingPath() : AppConfig.FileUtils.greetingFilePath();
    }

    public void stopPlayback() {
        audioPlayer.releasePlayer();
    }

    public void stopRecording() {
        recorder.stop();
    }

    /**
     * A fresh recording is moved to the saved local path unless it becomes the custom greeting
     * after upload. Either way, the fresh recording path is deleted afterwards.
     */
    public void saveGreeting(boolean setCustomGreetingAfterUpload) {
        if (!useLocalRecording && !setCustomGreetingAfterUpload) {
            AppConfig.FileUtils.moveFile(AppConfig.FileUtils.greetingFilePath(), AppConfig.FileUtils.localRecordingPath());
        }
        AppConfig.FileUtils.deleteFile(AppConfig.FileUtils.greetingFilePath());
    }

    @Override
    public void onRequestCompleted(Request request, Message msg) {
        // 1025 stops everything and refreshes the buttons. 2038 falls through to the 2068 stop
        // only during a call. A successful 2190 calls saveGreeting(true), which only deletes the
        // fresh recording file.
        switch (msg.what) {
            case 1025:
                stopAll();
                updateButtons();
                break;
            case 2038:
                if (!VoiceManager.getInstance().isInCall()) {
                    break;
                }
            case 2068:
                stopAll();
                break;
            case 2190:
                if (!MessageDescriptions.isError(msg)) {
                    saveGreeting(true);
                }
                break;
        }
    }

    /**
     * Disabling also hides the loading spinner; enabling leaves the spinner's visibility
     * unchanged.
     */
    public void setAudioPlayerEnabled(boolean enabled) {
        playOrStopButton.setEnabled(enabled);
        if (!enabled) {
            loadingProgress.setVisibility(GONE);
        }
    }

    /**
     * canUseAudio gates getGreetingPath, onPlaybackEnabled follows recording start and stop, and
     * onAudioMissing fires when a stopped recording left no file.
     */
    public interface VoicemailGreetingCallbacks {
        public void onRecordingUnavailable();

        public void onAudioMissing();

        public void onPlaybackEnabled(boolean enabled);

        public boolean canUseAudio();
    }
}
