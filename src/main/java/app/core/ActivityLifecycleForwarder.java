/*
 * Relays each Android activity lifecycle callback to the delegate it was built with, unchanged and
 * with the same arguments, so a registered instance lets the delegate observe every activity in
 * the application.
 */
package app.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Adds no filtering or state of its own; each override is a single delegate call.
 */
class ActivityLifecycleForwarder
		implements Application.ActivityLifecycleCallbacks
{

	final ActivityLifecycleTracker.Callbacks callbacks;
	final ActivityLifecycleTracker.Delegate delegate;

	ActivityLifecycleForwarder(ActivityLifecycleTracker.Callbacks callbacks, ActivityLifecycleTracker.Delegate delegate)
	{
		super();
		this.callbacks = callbacks;
		this.delegate = delegate;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle bundle)
	{
		// The Bundle is passed through as received, which is null when the activity is created
		// fresh.
		delegate.onActivityCreated(activity, bundle);
	}

	@Override
	public void onActivityStarted(Activity activity)
	{
		delegate.onActivityStarted(activity);
	}

	@Override
	public void onActivityResumed(Activity activity)
	{
		delegate.onActivityResumed(activity);
	}

	@Override
	public void onActivityPaused(Activity activity)
	{
		delegate.onActivityPaused(activity);
	}

	@Override
	public void onActivityStopped(Activity activity)
	{
		delegate.onActivityStopped(activity);
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle bundle)
	{
		delegate.onActivitySaveInstanceState(activity, bundle);
	}

	@Override
	public void onActivityDestroyed(Activity activity)
	{
		delegate.onActivityDestroyed(activity);
	}
}
