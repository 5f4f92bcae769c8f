package com.galvidex.textfree.call.util;

import android.content.Context;

import com.galvidex.ppa.R;

import app.core.ComponentAnnotation;

/**
 * Implements things at product level for the voicemail to text upsell
 * Changes are merely textual: nothing really special happens to clicking.
 */
@ComponentAnnotation
public class VoicemailTranscriptionUpsellHandler {

	// region Public API

	/**
	 * No default click handling
	 */
	public void handleClick(Context context) {
	}

	/**
	 * Message and link text come from string resources. handleClick does nothing, so only the
	 * wording changes.
	 */
	public String getMessageText(Context context) {
		return context.getString(R.string.voicemail_to_text_upsell_subscription);
	}

	public String getLinkText(Context context) {
		return context.getString(R.string.voicemail_to_text_subscription_link_text);
	}

	// endregion
}
