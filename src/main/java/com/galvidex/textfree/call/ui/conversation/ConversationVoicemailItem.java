/*
 * Shows one voicemail in a conversation list and drives its playback through the shared
 * VoicemailController singleton. bindVoicemail matches the row against the controller's current
 * id: on a match it mirrors the controller's playing, paused or stopped status and attaches,
 * otherwise it releases and shows stopped. Taps go through ClickHandler to onPlayPauseClicked,
 * which plays, pauses or resumes, or asks first with a StopConfirmDialog when a call is active or
 * another voicemail is playing or downloading. The dialog's answer comes back over EventBus as
 * code 4034 or 4035 and is handled in onRequestCompleted, while code 4006 refreshes the speaker
 * display for as long as the row is attached. The controller pushes status and progress back
 * through setState and setProgress, which redraw the views.
 */
package com.galvidex.textfree.call.ui.conversation;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galvidex.common.store.Preferences;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.app.TFApplication;
import com.galvidex.textfree.call.util.VoicemailController;
import com.galvidex.textfree.call.voice.managers.VoiceManager;

import app.core.AnalyticsEvent;
import app.core.AppConfig;
import app.core.Assertions;
import app.core.BuildFlags;
import app.core.DialogHelper;
import app.core.EventBus;
import app.core.FeatureFlag;
import app.core.FontUtils;
import app.core.PlaybackView;
import app.core.Request;
import app.core.RequestCallback;
import app.core.SubscriptionStatus;
import app.core.VoicemailSeekListener;

/**
 * Implements PlaybackView so the controller can push state and progress into the row, and
 * RequestCallback so EventBus codes registered by the row arrive in onRequestCompleted.
 */
public class ConversationVoicemailItem extends LinearLayout implements PlaybackView, RequestCallback {

    /**
     * Optional hook passed to bindVoicemail. When it is set, play requests go to onPlayRequested
     * instead of playVoicemail, and onVoicemailClicked fires on every play/pause press.
     */
    public interface PlaybackCallback {
        void onVoicemailClicked();

        void onPlayRequested();
    }

    /**
     * The dialog never calls the row directly. It relays the pressed button over EventBus, and its
     * fragment tag decides which reply code is sent.
     */
    public static class StopConfirmDialog extends DialogHelper.MessageDialog {

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            super.onClick(dialog, which);
            String tag = getTag();
            DialogHelper.dismissDialog(getFragmentManager(), tag);
            Message msg = Message.obtain();
            msg.arg1 = which;
            // The tag given in showStopDialog picks the code: stop_call sends 4034 and
            // stop_voicemail sends 4035. arg1 carries the button constant, such as
            // DialogInterface.BUTTON_POSITIVE, which onRequestCompleted compares against.
            if (tag.equals(STOP_CALL_FOR_PLAY)) {
                msg.what = 4034;
            } else if (tag.equals(STOP_VOICEMAIL_FOR_PLAY)) {
                msg.what = 4035;
            }
            EventBus.getInstance().postMessage(msg);
        }
    }

    /**
     * Contract of the shared player. In this class it is always the VoicemailController singleton,
     * assigned in initViews.
     */
    public interface PlaybackController {

        boolean isDownloading();

        boolean isPlaying();

        boolean isPaused();

        String getCurrentId();

        /**
         * playVoicemail calls this to start playback of this row.
         */
        void loadItem(PlaybackView item);

        /**
         * bindVoicemail calls attachItem when the row's id equals getCurrentId, and releaseItem in
         * every other case, so a recycled row is linked to at most the current item.
         */
        void attachItem(PlaybackView item);

        void releaseItem(PlaybackView item);

        void seekTo(int position);

        void toggleSpeaker();

        void stopPlayback();

        void pause();

        void resume();
    }

    /**
     * Fragment tags for the two confirmation dialogs. StopConfirmDialog.onClick also compares
     * against them to choose the reply code.
     */
    private static final String STOP_CALL_FOR_PLAY = "stop_call";
    private static final String STOP_VOICEMAIL_FOR_PLAY = "stop_voicemail";
    /**
     * Id of the parent view, recorded in bindVoicemail. ClickHandler treats a click on the parent
     * as a play press, but only while the row is STOPPED.
     */
    private int parentId;
    private String voicemailId;
    /**
     * Starts STOPPED and changes only through setState. Every click decision in ClickHandler and
     * onPlayPauseClicked reads it.
     */
    private PlaybackState state = PlaybackState.STOPPED;
    private PlaybackController playbackController;
    private ClickHandler clickHandler;
    /**
     * Set when a speaker toggle is requested and cleared by setSpeakerOn or by the STOPPED state.
     * While it is set, further taps on the duration/speaker area are ignored.
     */
    private boolean speakerChangePending;

    private RelativeLayout voicemailLayout;
    private ImageView playPauseIcon;
    private TextView counterStatus;
    private LinearLayout durationSpeakerLayout;
    private TextView durationText;
    private TextView speakerStatus;
    private ProgressBar progressBar;
    private SeekBar seekBar;
    private ImageView speakerIcon;

    private PlaybackCallback playbackCallback;

    /**
     * Static accessor that ClickHandler uses to reach the controller.
     */
    public static PlaybackController getPlaybackController(ConversationVoicemailItem context) {
        return context.playbackController;
    }

    public ConversationVoicemailItem(Context context) {
        this(context, null);
    }

    public ConversationVoicemailItem(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // initViews must run first because setupListeners attaches listeners to the views it looks
        // up.
        initViews();
        setupListeners();
    }

    private void initViews() {
        playbackController = VoicemailController.getInstance();

        LayoutInflater.from(getContext()).inflate(R.layout.conversation_voicemail_item, this);

        playPauseIcon = (ImageView) findViewById(R.id.iv_voicemail_play_pause);
        speakerIcon = (ImageView) findViewById(R.id.iv_voicemail_speaker);
        counterStatus = (TextView) findViewById(R.id.tv_voicemail_counter_status);
        durationText = (TextView) findViewById(R.id.tv_voicemail_duration);
        speakerStatus = (TextView) findViewById(R.id.tv_speaker_status);
        seekBar = (SeekBar) findViewById(R.id.sb_voicemail);
        durationSpeakerLayout = (LinearLayout) findViewById(R.id.ll_voicemail_duration_speaker);
        // The seek bar starts hidden and disabled. DOWNLOADING and PLAYING make it visible, and
        // only PLAYING enables it.
        seekBar.setEnabled(false);
        seekBar.setVisibility(View.GONE);
        voicemailLayout = (RelativeLayout) findViewById(R.id.ll_voicemail_layout);
        progressBar = (ProgressBar) findViewById(R.id.pb_voicemail_loading);
    }

    private void setupListeners() {
        clickHandler = new ClickHandler();
        seekBar.setOnSeekBarChangeListener(new VoicemailSeekListener(this));
        seekBar.setOnClickListener(clickHandler);
        seekBar.setOnClickListener(clickHandler);
        playPauseIcon.setOnClickListener(clickHandler);
        durationSpeakerLayout.setOnClickListener(clickHandler);
        voicemailLayout.setOnClickListener(clickHandler);
    }

    @Override
    protected void onAttachedToWindow() {
        // Code 4006 stays registered for the whole attached lifetime. The dialog codes are
        // registered only on demand in showStopDialog.
        EventBus.getInstance().register(4006, this);
        super.onAttachedToWindow();
    }

    private void showStopDialog(boolean isCall) {
        final int resId = isCall ? R.string.stop_current_call : R.string.stop_current_voicemail;

        // Only the reply code of the dialog being shown is registered. It is unregistered when its
        // reply arrives, and onDetachedFromWindow drops it if it is left.
        EventBus.getInstance().register(isCall ? 4034 : 4035, this);

        // No title is given. The positive button reads play and the negative reads cancel, and
        // onRequestCompleted acts only on those two buttons.
        final DialogFragment dialogFragment = createStopDialog(getContext().getString(resId), null, getContext().getString(R.string.button_play), getContext().getString(R.string.cancel));
        // Requires the row's context to be a FragmentActivity, otherwise the cast fails.
        DialogHelper.showDialog(((FragmentActivity) getContext()).getSupportFragmentManager(), dialogFragment,
                isCall ? STOP_CALL_FOR_PLAY : STOP_VOICEMAIL_FOR_PLAY);
    }

    /**
     * A played voicemail gets the plain label in the regular font, and an unplayed one gets the
     * unplayed label in bold.
     */
    public void setPlayedStatus(boolean played) {
        if (played) {
            counterStatus.setText(getResources().getString(R.string.voicemail));
            FontUtils.applyFont(getContext(), counterStatus, "fonts/Roboto-Regular.ttf");
        } else {
            counterStatus.setText(getResources().getString(R.string.unplayed_voicemail));
            FontUtils.applyFont(getContext(), counterStatus, "fonts/Roboto-Bold.ttf");
        }
    }

    /**
     * Runs on every bind, including when a recycled row is bound to a new voicemail, so every
     * field it sets is overwritten each time. The row must already have a parent, because
     * getParent is dereferenced below.
     */
    public void bindVoicemail(final int position, final String id, final long duration, final boolean played, final PlaybackCallback callback) {
        ((Activity) getContext()).registerForContextMenu(voicemailLayout);
        voicemailId = id;
        playbackCallback = callback;
        voicemailLayout.setTag(position);
        // The null check comes first so a controller with no current item goes to the release
        // branch.
        if (playbackController.getCurrentId() != null && id.equals(playbackController.getCurrentId())) {
            // While the controller is downloading, no state is pushed here and the row keeps its
            // previous look, but it is still attached so later updates reach it.
            if (!playbackController.isDownloading()) {
                final PlaybackState state;
                if (playbackController.isPlaying()) {
                    state = PlaybackState.PLAYING;
                } else if (playbackController.isPaused()) {
                    state = PlaybackState.PAUSED;
                } else {
                    state = PlaybackState.STOPPED;
                }
                setState(state);
            }
            playbackController.attachItem(this);
        } else {
            playbackController.releaseItem(this);
            setState(PlaybackState.STOPPED);
        }
        durationText.setText(AppConfig.PhoneFormatter.formatDuration(getContext(), duration, R.string.duration_format_minutes));
        // The parent also gets the shared click handler, and its id is kept so ClickHandler can
        // tell a parent click from the child views.
        final View parent = (View) getParent();
        parent.setOnClickListener(clickHandler);
        parentId = parent.getId();
        // The unread icon is set only for an unplayed voicemail when the controller is idle on all
        // three checks. It replaces the plain play icon that setState(STOPPED) may have just set,
        // and it is tinted with the primary dark color.
        if (!played && !playbackController.isDownloading() && !playbackController.isPlaying() && !playbackController.isPaused()) {
            playPauseIcon.setImageResource(R.drawable.play_button_unread);
            playPauseIcon.getDrawable().setColorFilter(TFApplication.getInstance().getApplicationContext().getResources().getColor(R.color.primary_dark_color), PorterDuff.Mode.SRC_IN);
        }
        // The speaker display is taken from the stored preference, not from the controller.
        setSpeakerOn(Preferences.Calls.Settings.isSpeakerOn());
    }

    @Override
    public String getTitle() {
        return voicemailId;
    }

    @Override
    public void setState(final PlaybackState state) {
        this.state = state;
        updateViewsForState();
    }

    private void showSpeakerViews() {
        speakerIcon.setVisibility(View.VISIBLE);
        speakerStatus.setVisibility(View.VISIBLE);
    }

    /**
     * Called after every state change so the views always reflect the current state.
     */
    private void updateViewsForState() {
        switch (state) {
            case DOWNLOADING:
                seekBar.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                playPauseIcon.setVisibility(View.INVISIBLE);
                showSpeakerViews();
                counterStatus.setVisibility(View.GONE);
                break;
            case PLAYING:
                seekBar.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                playPauseIcon.setVisibility(View.VISIBLE);
                playPauseIcon.setImageResource(R.drawable.pause_button);
                seekBar.setEnabled(true);
                showSpeakerViews();
                counterStatus.setVisibility(View.GONE);
                break;
            case STOPPED:
                // The trial starts only if the resource flag is on, the bar has some progress, the
                // trial hasn't started, the transcription feature isn't owned, and the status
                // isn't EXPIRED. The check has to run before setProgress(0) below, or the progress
                // test would always see 0.
                final boolean shouldStartVoicemailTrial = getResources().getBoolean(R.bool.should_have_voicemail_trial);

                if (shouldStartVoicemailTrial && seekBar.getProgress() > 0 && !Preferences.Voicemail.Trial.isStarted() && !Preferences.Purchases.hasFeature(FeatureFlag.VOICEMAIL_TRANSCRIPTION) &&
                        !Preferences.Voicemail.Trial.getStatus().equals(SubscriptionStatus.EXPIRED)) {
                    Preferences.Voicemail.Trial.setStarted(true);
                    EventBus.getInstance().postEvent(4025);
                }
                seekBar.setProgress(0);
                // The counter label comes back only if the seek bar is hidden, which is true for a
                // row that has never entered DOWNLOADING or PLAYING.
                counterStatus.setVisibility(seekBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                // The seek bar max is in milliseconds, so a max of 45000 shows a duration of 45
                // seconds.
                durationText.setText(AppConfig.PhoneFormatter.formatDuration(getContext(), seekBar.getMax() / 1000, R.string.duration_format_minutes));
                progressBar.setVisibility(View.INVISIBLE);
                playPauseIcon.setVisibility(View.VISIBLE);
                playPauseIcon.setImageResource(R.drawable.play_button);
                seekBar.setEnabled(false);
                speakerChangePending = false;
                break;
            // The same trial check as STOPPED, but without the progress condition. The seek bar
            // keeps its position and enabled state, so playback can resume from it.
            case PAUSED:
                if (getResources().getBoolean(R.bool.should_have_voicemail_trial) && !Preferences.Voicemail.Trial.isStarted() && !Preferences.Purchases.hasFeature(FeatureFlag.VOICEMAIL_TRANSCRIPTION) &&
                        !Preferences.Voicemail.Trial.getStatus().equals(SubscriptionStatus.EXPIRED)) {
                    Preferences.Voicemail.Trial.setStarted(true);
                    EventBus.getInstance().postEvent(4025);
                }
                counterStatus.setVisibility(View.GONE);
                progressBar.setVisibility(View.INVISIBLE);
                playPauseIcon.setVisibility(View.VISIBLE);
                playPauseIcon.setImageResource(R.drawable.play_button);
                break;
            default:
                // Nothing to do
        }
    }

    @Override
    public void setProgress(final int max, final int progress) {
        seekBar.setMax(max);
        if (seekBar.getProgress() < progress) {
            seekBar.setProgress(progress);
        }

        // In PLAYING or PAUSED the label shows remaining time: a max of 60000 and progress of
        // 15000 pass (60000-15000)/1000 = 45 seconds to formatDuration.
        if (PlaybackState.STOPPED != state && PlaybackState.DOWNLOADING != state) {
            durationText.setText(AppConfig.PhoneFormatter.formatDuration(getContext(), (max - progress) / 1000, R.string.duration_format_minutes));
        }
    }

    /**
     * Clearing the pending flag here lets the next speaker tap through once the 4006 refresh or
     * bindVoicemail has redrawn the speaker views.
     */
    public void setSpeakerOn(boolean on) {
        speakerIcon.setImageDrawable(on ? getResources().getDrawable(R.drawable.speaker_phone_icon_on) : getResources().getDrawable(R.drawable.speaker_phone_icon_off));
        speakerStatus.setText(on ? getResources().getString(R.string.on_speaker) : getResources().getString(R.string.off_speaker));
        speakerStatus.setTextColor(on ? getResources().getColor(R.color.green) : getResources().getColor(R.color.black_26_opacity));
        speakerChangePending = false;
    }

    @Override
    public void onRequestCompleted(Request request, Message msg) {
        switch (msg.what) {
            case 4034:
                if (msg.arg1 == DialogInterface.BUTTON_POSITIVE) {
                    // Positive on the call dialog ends the active call before playing. Playback
                    // goes through the callback if one is set, otherwise through playVoicemail.
                    VoiceManager.getInstance().endCall();
                    if (playbackCallback != null) {
                        playbackCallback.onPlayRequested();
                    } else {
                        playVoicemail();
                    }
                } else if (msg.arg1 == DialogInterface.BUTTON_NEGATIVE) {
                    // Cancel restores the counter label that onPlayPauseClicked hid, unless the
                    // seek bar is showing. Any other button only unregisters.
                    if (seekBar.getVisibility() != View.VISIBLE) {
                        counterStatus.setVisibility(View.VISIBLE);
                    }
                }
                // Each dialog code is dropped after one reply, so a later dialog has to register
                // it again in showStopDialog.
                EventBus.getInstance().unregister(4034, this);
                break;
            case 4035:
                if (msg.arg1 == DialogInterface.BUTTON_POSITIVE) {
                    // Positive on the voicemail dialog stops the other voicemail's playback before
                    // starting this one.
                    playbackController.stopPlayback();
                    if (playbackCallback != null) {
                        playbackCallback.onPlayRequested();
                    } else {
                        playVoicemail();
                    }
                } else if (msg.arg1 == DialogInterface.BUTTON_NEGATIVE) {
                    if (seekBar.getVisibility() != View.VISIBLE) {
                        counterStatus.setVisibility(View.VISIBLE);
                    }
                }
                EventBus.getInstance().unregister(4035, this);
                break;
            case 4006:
                setSpeakerOn(Preferences.Calls.Settings.isSpeakerOn());
                break;
            default:
                break;
        }
    }

    public void setDurationVisible(final boolean visible) {
        durationText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private class ClickHandler implements OnClickListener {
        @Override
        public void onClick(final View view) {
            // Clicks are ignored while the counter label has zero width, for example before the
            // first layout pass.
            if (counterStatus.getWidth() > 0) {
                // && binds tighter than ||, so a tap on the play/pause icon acts in any state,
                // while a tap on the parent acts only when STOPPED.
                if (parentId == view.getId() && state == PlaybackState.STOPPED || view.getId() == R.id.iv_voicemail_play_pause) {
                    onPlayPauseClicked();
                } else if (view.getId() == R.id.ll_voicemail_duration_speaker) {
                    if (!speakerChangePending) {
                        speakerChangePending = true;
                        getPlaybackController(ConversationVoicemailItem.this).toggleSpeaker();
                    }
                } else if (counterStatus.getVisibility() != View.VISIBLE && state == PlaybackState.STOPPED && view.getId() == R.id.ll_voicemail_layout) {
                    onPlayPauseClicked();
                }
            }
        }
    }

    /**
     * The counter is made INVISIBLE rather than GONE, so it keeps its width and ClickHandler's
     * width check keeps passing.
     */
    public void onPlayPauseClicked() {
        counterStatus.setVisibility(View.INVISIBLE);
        if (playbackCallback != null) {
            playbackCallback.onVoicemailClicked();
        }
        switch (state) {
            case DOWNLOADING:
                Assertions.check(BuildFlags.DEBUG, "Play/pause should not be clicked while downloading");
                break;
            case STOPPED:
                AnalyticsEvent.create("voicemail clicked").withKey(AnalyticsEvent.AnalyticsEventKey.FB).log();
                // In STOPPED: with an active call, the call dialog is shown. Otherwise, if the
                // controller is playing or downloading, the row plays at once for its own id and
                // shows the voicemail dialog for any other id. If the controller is idle or merely
                // paused, the row plays with no prompt.
                if (VoiceManager.getInstance().getCurrentCall() == null) {
                    if (playbackController.isPlaying() || playbackController.isDownloading()) {
                        boolean sameVoicemail = TextUtils.equals(playbackController.getCurrentId(), voicemailId);
                        if (sameVoicemail) {
                            if (playbackCallback != null) {
                                playbackCallback.onPlayRequested();
                            } else {
                                playVoicemail();
                            }
                        } else {
                            showStopDialog(false);
                        }
                    } else {
                        if (playbackCallback != null) {
                            playbackCallback.onPlayRequested();
                        } else {
                            playVoicemail();
                        }
                    }
                } else {
                    showStopDialog(true);
                    AnalyticsEvent.create("voicemail error").withKey(AnalyticsEvent.AnalyticsEventKey.FB).addParam("type", "call in progress").log();
                }
                break;
            case PLAYING:
                playbackController.pause();
                break;
            case PAUSED:
                playbackController.resume();
                break;
            default:
                // Nothing to do
        }
    }

    /**
     * The bundle keys are read by DialogHelper.MessageDialog, with an iconId of -1. The fragment
     * tag is set later by showStopDialog.
     */
    public DialogFragment createStopDialog(CharSequence message, CharSequence title, CharSequence positiveButtonText, CharSequence negativeButtonText) {
        Bundle args = new Bundle();
        args.putCharSequence("message", message);
        args.putCharSequence("title", title);
        args.putInt("iconId", -1);
        args.putCharSequence("positiveButtonText", positiveButtonText);
        args.putCharSequence("negativeButtonText", negativeButtonText);

        DialogHelper.MessageDialog dialog = new StopConfirmDialog();
        dialog.setArguments(args);

        return dialog;
    }

    /**
     * Used whenever no PlaybackCallback is set. The controller then reports back through setState
     * and setProgress.
     */
    public void playVoicemail() {
        playbackController.loadItem(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops code 4006 and any dialog code still waiting, so a dialog answered after the row is
        // detached no longer reaches it.
        EventBus.getInstance().unregisterAll(this);
        super.onDetachedFromWindow();
    }
}
