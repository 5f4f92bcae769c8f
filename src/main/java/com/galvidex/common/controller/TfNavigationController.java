/*
 * Routes four sign-up and welcome navigation actions to fixed screens. Each helper points the
 * caller's intent at one activity class and starts it through the inherited navigateActivity,
 * which picks the caller or the component context. Any other action goes to the parent's
 * navigateAction. The helpers rely on the inherited context field, which initialize must have set
 * before navigation.
 */
package com.galvidex.common.controller;

import android.content.Intent;
import android.os.Bundle;

import com.galvidex.textfree.call.activities.TextfreeCreateAccount;
import com.galvidex.textfree.call.activities.TextfreeLogin;
import com.galvidex.textfree.call.activities.TfAssignNumber;
import com.galvidex.textfree.call.activities.TfWelcome;

import app.core.ActivityStarter;
import app.core.ComponentAnnotation;
import app.core.NavigationAction;

/**
 * Navigation controller for the login, account creation, number assignment and welcome screens.
 */
@ComponentAnnotation
public class TfNavigationController extends NavigationController
{
	/**
	 * Reached from the inherited navigate only when NavigationAction.diagnose returns a non-null
	 * action for the intent.
	 */
	@Override
	protected void navigateAction(ActivityStarter fromActivity, NavigationAction navigationAction, Intent toIntent, Bundle transitionBundle)
	{
		switch(navigationAction)
		{
		case LOGIN:
			goToLoginScreen(fromActivity, toIntent, transitionBundle);
			break;
		case CREATE_ACCOUNT:
			goToCreateAccount(fromActivity, toIntent, transitionBundle);
			break;
		case ASSIGN_NUMBER:
			goToAssignNumberScreen(fromActivity, toIntent, transitionBundle);
			break;
		case WELCOME:
			goToWelcomeScreen(fromActivity, toIntent, transitionBundle);
			break;
		default:
			// In the parent, every action falls to its default branch, so the intent is started
			// with whatever target it already carries.
			super.navigateAction(fromActivity, navigationAction, toIntent, transitionBundle);
			break;
		}
	}
	
	private void goToWelcomeScreen(ActivityStarter fromActivity, Intent toIntent, Bundle transitionBundle)
	{
		// setClass changes the caller's intent in place and replaces any component it named
		// before.
		toIntent.setClass(context, TfWelcome.class);
		navigateActivity(fromActivity, toIntent, transitionBundle);
	}
	
	private void goToAssignNumberScreen(ActivityStarter fromActivity, Intent toIntent, Bundle transitionBundle)
	{
		toIntent.setClass(context, TfAssignNumber.class);
		navigateActivity(fromActivity, toIntent, transitionBundle);
	}

	private void goToLoginScreen(ActivityStarter fromActivity, Intent toIntent, Bundle transitionBundle)
	{
		toIntent.setClass(context, TextfreeLogin.class);
		navigateActivity(fromActivity, toIntent, transitionBundle);
	}
	
	private void goToCreateAccount(ActivityStarter fromActivity, Intent toIntent, Bundle transitionBundle)
	{
		toIntent.setClass(context, TextfreeCreateAccount.class);
		navigateActivity(fromActivity, toIntent, transitionBundle);
	}
}
