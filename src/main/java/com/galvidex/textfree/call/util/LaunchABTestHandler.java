package com.galvidex.textfree.call.util;

import app.core.ActionDescriptor;
import app.core.ComponentAnnotation;

/**
 * Support an abstract way to load A/B tests on launch, per flavor
 */
@ComponentAnnotation
public interface LaunchABTestHandler {

	/**
	 * Trigger this method to see if it has a valid cached state
	 * @return true if there's a valid persisted state
	 */
	boolean hasAValidCachedVersion();

	/**
	 * This will ask for the specific flavored version of the A/B test
	 * to be executed
	 * @return the action descriptor in case the user should be flavored on launch
	 * or null if no action should be set
	 */
	ActionDescriptor getFlavoredABTest();
}
