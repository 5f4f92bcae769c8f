package com.galvidex.textfree.call.util;

import app.core.ComponentAnnotation;
import app.core.SharedActionTarget;

@ComponentAnnotation
public enum TFDeepLink implements SharedActionTarget {

	// for invoking definite flows
	VOICEMAIL_TRANSCRIPTION("vmailtranscription"),
	NO_ADS("noads"),
	RESERVE_NUMBER("reservenumber"),

	// for directly purchasing the product
	VOICEMAIL_TRANSCRIPTION_IAP_DIRECT("vmailtranscriptioniap_direct"),
	NO_ADS_DIRECT("noads_direct"),

	// for opening number management screen
	OPEN_NUMBER_MANAGEMENT("numberscreen"),

	// for direct purchase of number
	RESERVE_NUMBER_DIRECT("reservenumber_direct");

	private String action;

	/**
	 * hasText matches the action text, not the constant name, exactly and case-sensitively;
	 * toString returns that same text.
	 */
	TFDeepLink(String action) {
		this.action = action;
	}

	@Override
	public String toString() {
		return action;
	}

	public String getText() {
		return action;
	}

	@Override
	public boolean hasText(String text) {
		return action.equals(text);
	}

	@Override
	public boolean hasToBeLoggedIn() {
		// Every link here requires a logged-in user.
		return true;
	}
}
