/*
 * Shows one voicemail transcription by hosting VoicemailTranscriptionFragment and passing it the
 * intent's extras.
 */
package com.galvidex.textfree.call.activities;

import android.os.Bundle;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.base.TFActivity;

import app.core.VoicemailTranscriptionFragment;

/**
 * Shows a voicemail's full transcription. The intent's extras (transcription_text, address,
 * timestamp, duration, conversation_item_id) become the fragment's arguments.
 */
public class VoicemailTranscriptActivity extends TFActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voicemail_transcript_activity);
        // After recreation the fragment manager restores the earlier fragment, so a new one is
        // added only when the container is empty; otherwise two would stack.
        if (getSupportFragmentManager().findFragmentById(R.id.voicemail_transcript_fragment) == null)
        {
            VoicemailTranscriptionFragment fragment = new VoicemailTranscriptionFragment();
            // An intent without extras still gives the fragment a non-null, empty argument bundle.
            fragment.setArguments(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
            getSupportFragmentManager().beginTransaction().add(R.id.voicemail_transcript_fragment, fragment).commit();
        }
    }
}
