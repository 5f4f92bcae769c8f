/*
 * Seek bar listener that moves voicemail playback to the bar's progress when the user drags it.
 */
package app.core;

import android.widget.SeekBar;

import com.galvidex.textfree.call.ui.conversation.ConversationVoicemailItem;

public class VoicemailSeekListener implements SeekBar.OnSeekBarChangeListener {

    final ConversationVoicemailItem item;

    public VoicemailSeekListener(ConversationVoicemailItem item) {
        this.item = item;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set by code is ignored, so updates driven by playback don't trigger a seek.
        if (fromUser) {
            ConversationVoicemailItem.getPlaybackController(item).seekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
