package com.galvidex.textfree.call.util;

import app.core.ComponentAnnotation;
import app.core.PstnRedirectStateManager;

/**
 * Flavored version of the pstn priority logic
 */
@ComponentAnnotation
public class TFPstnStatePrioritizer extends PstnStatePrioritizer {

	/**
	 * Slightly different version than the default one:
	 * falls back to the "Wi-fi calling" redirection
	 *
	 * @param subscriptionState - the current subscription warning state
	 * @return a pstn redirection state
	 */
	@Override
	public PstnRedirectStateManager.PstnRedirectState getPredominantPstnRedirectState( int subscriptionState ) {
		PstnRedirectStateManager.PstnRedirectState state = super.getPredominantPstnRedirectState(subscriptionState);
		// Replaces the base class's null with Wi-Fi calling, so this override never returns null.
		if ( state == null ) {
			return PstnRedirectStateManager.PstnRedirectState.WIFI_CALLING;
		}

		return state;
	}
}
