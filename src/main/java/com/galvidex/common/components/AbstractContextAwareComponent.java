package com.galvidex.common.components;

import android.content.Context;

/**
 * Base for all components that need the application context, which is set when the component is initialized.
 */
public abstract class AbstractContextAwareComponent
{
	/**
	 * Null until initialize is called. PingerApplication passes the application context.
	 */
	public Context context;

	public void initialize(Context context)
	{
		this.context = context;
	}
}
