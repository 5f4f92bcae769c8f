/*
 * Implements the launch A/B test hook as a no-op: no cached state and no action.
 */
package com.galvidex.textfree.call.util;

import app.core.ActionDescriptor;
import app.core.ComponentAnnotation;

@ComponentAnnotation
public class TFLaunchABTestHandler implements LaunchABTestHandler {

	@Override
	public boolean hasAValidCachedVersion() {
		return false;
	}

	@Override
	public ActionDescriptor getFlavoredABTest() {
		return null;
	}
}
