/*
 * Edits a custom voicemail greeting: its title and recorded audio, shown through a
 * VoicemailGreetingView and kept in a GreetingItem. loadGreeting fills the item and the view;
 * saveGreeting uploads new audio or saves only the item, then tells the host that recording state
 * changed. hasChanges decides, from the title text and the view's audio state, whether the host
 * should treat the screen as busy. The text watcher and onPlaybackEnabled report this through
 * Callback.
 */
package app.core;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.galvidex.common.store.Preferences;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.ui.VoicemailGreetingView;

import java.util.Collections;
import java.util.logging.Level;

/**
 * The host activity is expected to implement Callback.
 */
public class VoicemailGreetingFragment extends BaseAutoReplyFragment implements VoicemailGreetingView.VoicemailGreetingCallbacks,
		View.OnClickListener {

	private VoicemailGreetingView greetingView;

	/**
	 * Stays null if the host does not implement Callback, so most calls check it first.
	 */
	private Callback callback;

    /**
     * Null until loadGreeting parses one or saveGreeting creates one.
     */
    private GreetingItem greeting;

    public interface Callback {
        void onGreetingError(int id);

		void onRecordingStateChanged(boolean isRecording);

        void onBusyChanged(boolean busy);
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			callback = (Callback) activity;
		} catch (ClassCastException e) {
			AppLogger.getLogger().logTagged(activity.toString(), Level.SEVERE,
					"The Activity must implement the Callback interface");
		}
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

	@Override
	protected int getCustomLayoutId() {
		return R.layout.custom_greeting_layout;
	}

    @Override
    protected void initViews(View container) {
        super.initViews(container);
        // Called without a null check, so the host must implement Callback before views are built.
        callback.onGreetingError(R.string.custom_greeting);
        titleEdit.addTextChangedListener(new GreetingTextWatcher());
        // The view is looked up in the base class's container, not in the parameter.
        greetingView = (VoicemailGreetingView) this.container.findViewById(R.id.voicemail_greeting);
    }

    @Override
	protected void onDeleteGreeting() {
		// Nothing happens without a loaded greeting; otherwise the host is told that recording
		// state changed before the delete request starts.
		if (greeting != null) {
            if (callback != null) {
                callback.onRecordingStateChanged(true);
            }
			new DeleteGreetingsRequest(Collections.singletonList(greeting.getName())).execute();
		}
	}

	public void saveGreeting(int position) {

        // A new item takes the given position and is not hidden.
        if (greeting == null) {
            greeting = new GreetingItem();
            greeting.setPosition(position);
            greeting.setHidden(false);
        }

        greeting.setGreetingUrl(AppConfig.mediaPaths.getMediaPath());

        // Example: a title of "  Work " is stored as "Work", and an empty title falls back to the
        // store's default label.
        greeting.setLabel(!TextUtils.isEmpty(titleEdit.getText().toString()) ?
                titleEdit.getText().toString().trim() :
                AppConfig.greetingStore.getDefaultLabel());

        greeting.setGreetingUrl(greetingView.getGreetingPath());

        if (callback != null) {
            callback.onRecordingStateChanged(true);
        }
        // With a new recording the media is uploaded, and otherwise only the item is saved.
        // Analytics records "Default" for a hidden item and "custom" for any other, including a
        // new one.
        if (greetingView.hasRecording()) {
            new GreetingMediaUploadRequest(greeting).execute();
			AnalyticsEvent.create("voicemail greetings")
					.withProvider(AnalyticsEvent.Provider.FB)
					.addParam("type", greeting.isHidden() ? "Default" : "custom")
					.send();
        } else {
            new GreetingSaveRequest(greeting).execute();
        }
	}

    @Override
    protected void onSave(int position) {
        // Turning playback off first reports busy as false to the host, and only then does the
        // save start.
        onPlaybackEnabled(false);
        saveGreeting(position);
    }

    @Override
	protected String getLabel() {
		return Preferences.Voicemail.getGreetingLabel();
	}

	@Override
	protected String getDialogMessage() {
		return getString(R.string.duplicate_greetings_label);
	}

	@Override
	protected String getJsonLabels() {
		// Null when no greeting is loaded.
		return greeting != null ? greeting.getLabel() : null;
	}

	public void stopPlayback() {
        greetingView.stopPlayback();
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view's playback, recording and listeners are released after the base class is torn
        // down.
        greetingView.stopPlayback();
        greetingView.stopRecording();
        greetingView.unregisterListeners();
    }

    @Override
	protected int getGreetingStringId() {
		return R.string.delete_greeting;
	}

    @Override
    public boolean canUseAudio() {
        return true;
    }

    @Override
    public void onPlaybackEnabled(boolean enabled) {
        if (callback != null) {
            callback.onBusyChanged(enabled && hasChanges());
        }
    }

    @Override
    public void onRecordingUnavailable() {
        DialogHelper.showDialog(getActivity().getSupportFragmentManager(),
                DialogHelper.newMessageDialog(getContext().getString(R.string.error_no_network), null),
                "tag_not_internet");
    }

    @Override
    public void onAudioMissing() {
        DialogHelper.showDialog(getActivity().getSupportFragmentManager(),
                DialogHelper.newMessageDialog(getContext().getString(R.string.cannot_record_greeting), null),
                "tag_cannot_record_greeting");
        greetingView.setAudioPlayerEnabled(false);
    }

    public boolean isPlaying() {
        // Returns the view's recording state.
        return greetingView.isRecording();
    }

	public void loadGreeting(String building) {

        // An empty string keeps the current greeting, which may still be null.
        if (!TextUtils.isEmpty(building)) {
            greeting = AppConfig.greetingStore.parseGreeting(building);
        }

        greetingView.setVoicemailGreetingViewCallbacks(this);

        if (greeting != null) {
            greetingView.setAudioUrl(greeting.getGreetingUrl());
            // A hidden greeting shows the default_label text, and with no greeting the store's
            // default label is shown.
            titleEdit.setText(greeting.isHidden() ? getResources().getString(R.string.default_label) : greeting.getLabel());
        } else {
            titleEdit.setText(AppConfig.greetingStore.getDefaultLabel());
        }
        greetingView.reset();
		// Separators are shown only for a loaded greeting that is not hidden.
		setSeparatorsVisible(greeting != null && !greeting.isHidden());
	}

	@Override
	public void onClick(View v) {
        if (v.getId() == R.id.delete_greeting && greeting != null) {
            // Unlike onDeleteGreeting, this path does not notify the host before deleting.
            new DeleteGreetingsRequest(Collections.singletonList(greeting.getName())).execute();
        }
	}

    public boolean isGreetingEmpty() {
        // True only when the title is empty and there is no new recording.
        return TextUtils.isEmpty(titleEdit.getText().toString())  && !greetingView.hasRecording();
    }

    private boolean hasChanges() {
        String newLabel = titleEdit.getText().toString();
        // An empty title is compared as the custom_greeting string.
        newLabel = !TextUtils.isEmpty(newLabel) ? newLabel.trim() : getString(R.string.custom_greeting);

        boolean sameLabel = TextUtils.equals(greeting != null ? greeting.getLabel() : null, newLabel);
        boolean newAudioSet = greetingView != null && greetingView.hasRecording();
        boolean isRecording = greetingView != null && greetingView.isRecording();
        boolean knownAudioLoaded = greetingView != null && greetingView.hasAudio();

        // Example: a greeting "Work" retitled "Home", with audio loaded and not recording, gives
        // true; any state while recording gives false.
        return (greeting == null || !sameLabel) && !isRecording && knownAudioLoaded
                || newAudioSet && !isRecording;
    }
    
    /**
     * Updates the clear button and the host's busy state after each title edit.
     */
    private class GreetingTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear button is shown only while the title has text.
            clearButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            if (callback != null) {
                callback.onBusyChanged(hasChanges());
            }
        }
    }
}
