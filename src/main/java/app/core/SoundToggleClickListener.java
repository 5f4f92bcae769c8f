package app.core;

import android.view.View;

import tv.melsadex.sdk.adContainer.activity.BaseFullscreenActivity;
import tv.melsadex.sdk.adContent.views.componentView.SoundButtonView;

/**
 * Toggles sound from the fullscreen button and sets the button's muted icon to match the call made
 * on activity.adContent.
 */
public class SoundToggleClickListener implements View.OnClickListener {

    final BaseFullscreenActivity activity;

	final SoundButtonView soundButton;

    public SoundToggleClickListener(BaseFullscreenActivity activity, SoundButtonView soundButton) {
        this.activity = activity;
        this.soundButton = soundButton;
    }

    @Override
    public void onClick(View v) {
        // When isMuted() is true, unmute(true) is called and the button shows unmuted; otherwise mute(true) is
        // called and it shows muted.
        if (activity.adContent.isMuted()) {
            activity.adContent.unmute(true);
            soundButton.setMuted(false);
        } else {
            activity.adContent.mute(true);
            soundButton.setMuted(true);
        }
    }
}
