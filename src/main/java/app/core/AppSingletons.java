/*
 * Returns the single shared Singleton instance; the Application argument does not affect the
 * result.
 */
package app.core;

import android.app.Application;

public final class AppSingletons
{
	public static Singleton getSingleton(Application application) {
		final Singleton singleton = Singleton.instance;
		return singleton;
	}

	public AppSingletons()
	{
		super();
	}
}
