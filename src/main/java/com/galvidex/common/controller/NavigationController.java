package com.galvidex.common.controller;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.galvidex.common.components.AbstractContextAwareComponent;

import java.util.ArrayList;
import java.util.List;

import app.core.ActivityStarter;
import app.core.ComponentAnnotation;
import app.core.ContextualTask;
import app.core.NavigationAction;

/**
 * Compass of the navigation in the project: each screen is navigated to by this controller.
 */
@ComponentAnnotation
public class NavigationController extends AbstractContextAwareComponent implements ContextualTask.Callback
{
	/**
	 * List of control units active in the moment: any control unit triggered as a result of some navigation.
	 */
	private List<ContextualTask> activeNavigationControlUnits;

	/**
	 * Handler of the application.
	 */
	protected Handler mainHandler;

	/**
	 * Background handler of the application.
	 */
	protected Handler bgHandler;

	/**
	 * Name of the background thread
	 */
	private static final String TAG_NAVIGATION_BG_THREAD = "NavigationBgThread";

	public static NavigationController navigation;

	/**
	 * Creates the main and background handlers and stores this instance.
	 */
	public NavigationController()
	{
		activeNavigationControlUnits = new ArrayList<>();
		// Bound to the main looper whatever thread constructs the controller.
		mainHandler = new Handler(Looper.getMainLooper());

		// create a background thread
		HandlerThread bgThread = new HandlerThread(TAG_NAVIGATION_BG_THREAD);
		// Each constructed instance, subclasses included, starts its own background thread.
		bgThread.start();
		bgHandler = new Handler(bgThread.getLooper());

		// Holds the most recently constructed instance, which may be a subclass.
		navigation = this;
	}

	public void navigate(ActivityStarter fromActivity, Intent toIntent, Bundle transitionBundle)
	{
		// prepare the action for the navigation
		NavigationAction navigationAction = NavigationAction.diagnose(toIntent);

		// diagnose the action
		if (navigationAction == null)
		{
			// Intents with no recognised action go straight to plain activity navigation.
			navigateActivity(fromActivity, toIntent, transitionBundle);
		}
		else
		{
			navigateAction(fromActivity, navigationAction, toIntent, transitionBundle);
		}
	}

	/**
	 * Default navigation action.
	 */
	@SuppressLint("NewApi")
	protected void navigateActivity(ActivityStarter fromActivity, Intent toIntent, Bundle transitionBundle)
	{
		if (fromActivity == null)
		{
			// With no starting activity, the context starts the activity, which needs
			// FLAG_ACTIVITY_NEW_TASK.
			toIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// Transition options are used only on API 16 and above. Otherwise they are dropped.
			if (transitionBundle == null || Build.VERSION.SDK_INT < 16)
			{
				context.startActivity(toIntent);
			}
			else
			{// use transition bundle if supported
				context.startActivity(toIntent, transitionBundle);
			}
		}
		else
		{
			// keep callback context
			if (transitionBundle == null || Build.VERSION.SDK_INT < 16)
			{
				fromActivity.startActivityActual(toIntent, null);
			}
			else
			{// use transition bundle if supported
				fromActivity.startActivityActual(toIntent, transitionBundle);
			}
		}
	}

	/**
	 * Specific navigation action.
	 */
	protected void navigateAction(ActivityStarter fromActivity, NavigationAction navigationAction, Intent toIntent, Bundle transitionBundle)
	{
		switch (navigationAction)
		{
		default:
			navigateActivity(fromActivity, toIntent, transitionBundle);
			break;
		}
	}

	/**
	 * The callback is set before checkComponents, so a unit that finishes during the check is
	 * already tracked and gets removed.
	 */
	protected void executeControlUnit(ContextualTask contextualCU)
	{
		// save to notify the navigation actions
		activeNavigationControlUnits.add(contextualCU);
		// set required contextual components
		contextualCU.setContextualComponents(context, mainHandler, bgHandler);
		// set the callback
		contextualCU.setCallback(this);
		// start check for components
		contextualCU.checkComponents();
	}

	// interface callback for Control units-related logic
	@Override
	public void onControlUnitFinished(ContextualTask controlUnit)
	{
		// Removal is by equality. A unit that is not in the list is ignored.
		activeNavigationControlUnits.remove(controlUnit);
	}
}
