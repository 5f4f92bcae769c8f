package com.galvidex.textfree.call.util;

import app.core.ComponentAnnotation;
import app.core.PstnRedirectStateManager;

/**
 * Encapsulates the logic of finding which PSTN redirect state is the most predominant
 * for a given subscription warning state.
 */
@ComponentAnnotation
public class PstnStatePrioritizer {

	/**
	 * Returns the PSTN redirect state that prevails for the given subscription warning state.
	 *
	 * @param subscriptionState - subscription warning state from the subscription manager
	 * @return the pstn redirection state in force, or null if none applies
	 */
	public PstnRedirectStateManager.PstnRedirectState getPredominantPstnRedirectState( int subscriptionState ) {
		// Only voicemail forwarding is checked here. Every other subscription state yields null,
		// which subclasses can replace with their own fallback.
		if ( PstnRedirectStateManager.isStateEnabledFor(subscriptionState, PstnRedirectStateManager.PstnRedirectState.FORWARD_CALLS_TO_VOICEMAIL) ) {
			return PstnRedirectStateManager.PstnRedirectState.FORWARD_CALLS_TO_VOICEMAIL;
		}

		return null;
	}
}
