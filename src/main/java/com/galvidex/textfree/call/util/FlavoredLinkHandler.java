package com.galvidex.textfree.call.util;

import com.galvidex.common.components.AbstractContextAwareComponent;

import app.core.SharedActionTarget;

/**
 * This abstract call will allow us to differentiate between
 * different link actions as grouped by flavor
 *
 * @see TFDeepLinkHandler
 */
public abstract class FlavoredLinkHandler extends AbstractContextAwareComponent {

	/**
	 * Action handling method for various deep links.
	 * @param action the link action, e.g. a TFDeepLink
	 */
	public abstract boolean handleFlavoredLink(SharedActionTarget action);
}
