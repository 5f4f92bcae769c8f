package app.core;

import com.galvidex.ppa.R;

/**
 * Dialog telling the user they cannot text themselves, with the app name filled in. It runs
 * through runSafely from the send-message item.
 */
class VoicemailCannotTextSelfRunnable implements Runnable {
    final VoicemailTranscriptionFragment fragment;

    VoicemailCannotTextSelfRunnable(VoicemailTranscriptionFragment voicemailTranscriptionFragment) {
        this.fragment = voicemailTranscriptionFragment;
    }

    @Override
    public void run() {
        DialogHelper.showDialog(this.fragment.getActivity().getSupportFragmentManager(), DialogHelper.newMessageDialog(this.fragment.getString(R.string.cannot_text_yourself, new Object[]{this.fragment.getString(R.string.app_name)}), null), null);
    }
}
