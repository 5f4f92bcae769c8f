package com.galvidex.common.app;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Handler;
import android.text.TextUtils;

import com.newrelic.agent.android.NewRelic;
import com.galvidex.common.activities.base.ListenerActivity;
import com.galvidex.common.activities.base.PingerActivity;
import com.galvidex.common.components.AbstractContextAwareComponent;
import com.galvidex.common.logger.ServerLogger;
import com.galvidex.ppa.R;

import java.util.logging.Level;

import app.core.AnalyticsEvent;
import app.core.AppConfig;
import app.core.AppLogger;
import app.core.BackgroundRestrictor;
import app.core.BuildFlags;
import app.core.EventBus;
import app.core.MessageDescriptions;
import app.core.DebugChecksBase;
import app.core.SessionManager;
import app.core.Session;

/**
 * The Application class for the project. Controls the entire project foreground/background lifecycle and base for
 * initialization.
 */
public abstract class PingerApplication extends Application implements BackgroundRestrictor.RestrictionHost,
		BackgroundRestrictor.AppNameProvider
{
	/**
	 * The application instance.
	 */
	protected static PingerApplication instance;

	/**
	 * Application's visible activity count.
	 */
	private int visibleActivityCount;

	/**
	 * Main-thread handler.
	 */
	private Handler mainHandler;

	/**
	 * The last listener activity present in the foreground.
	 */
	private ListenerActivity activeListenerActivity;

	/**
	 * Variable that helps keep track when an application is entering/exiting the background
	 */
	protected boolean inBackground = true;

	/**
	 * Whether the app last went to the background for a screen started for a result.
	 */
	private boolean exitedFromResult;

	/**
	 * Current background restrictor.
	 */
	protected BackgroundRestrictor appStateManager;

	/**
	 * C'tor initializes the message descriptions.
	 */
	protected PingerApplication()
	{
		MessageDescriptions.initDescriptions();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Application#onCreate()
	 */
	@Override
	public void onCreate()
	{
		super.onCreate();

		// Runs before the instance is published and before subclass and component setup, so those
		// steps find it already initialized.
		ServerLogger.initLoggerRoot(getApplicationContext());

		// The instance is assigned here rather than in the constructor, so getInstance returns
		// null until onCreate has run.
		instance = this;
		// A Handler built with no looper binds to the calling thread. onCreate runs on the main
		// thread, so this is the main-thread handler.
		mainHandler = new Handler();

		// The order is: subclass setup first, then components, then New Relic.
		onInitialize();

		initComponents();

		initNewRelic();
	}

	/**
	 * Initializes the components declared in the application and flavor component lists.
	 */
	private void initComponents()
	{
		TypedArray componentsR;

		// load app-level components
		componentsR = getResources().obtainTypedArray(R.array.application_components);
		// Application-level components are loaded and initialized before flavor components.
		for (int i = 0; i < componentsR.length(); i++)
		{
			loadComponent(componentsR.getResourceId(i, -1));
		}
		componentsR.recycle();

		// load brand-level components
		componentsR = getResources().obtainTypedArray(R.array.flavor_components);
		for (int i = 0; i < componentsR.length(); i++)
		{
			loadComponent(componentsR.getResourceId(i, -1));
		}
		componentsR.recycle();
	}

	/**
	 * Every entry in both component arrays must resolve to an AbstractContextAwareComponent, or
	 * the cast fails here. Each component gets the application context, not an activity.
	 */
	private <T extends AbstractContextAwareComponent> T loadComponent(int componentResource)
	{
		T component = (T) AppConfig.PurchaseLoggerLocator.getComponent(componentResource);
		component.initialize(getApplicationContext());
		return component;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Application#onTerminate()
	 */
	@Override
	public void onTerminate()
	{
		super.onTerminate();
		AppLogger.getInstance().log(Level.INFO, "Application terminated !!!");
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Application#onLowMemory()
	 */
	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		AppLogger.getInstance().log(Level.SEVERE, "Application low on memory !!!");
	}

	/**
	 * @return the current initialized PingerApplication instance
	 */
	public static PingerApplication getInstance()
	{
		return instance;
	}

	/**
	 * Heavily used by {@link PingerActivity} so the Application has a complete list of activity notations.
	 */
	public void onActivityCreated(PingerActivity activity)
	{
		AppLogger.getInstance().log(Level.INFO, activity.getClass().getSimpleName() + ".onCreate");
	}

	public void onActivityNewIntent(PingerActivity activity)
	{
		AppLogger.getInstance().log(Level.INFO, activity.getClass().getSimpleName() + ".onNewIntent");
	}

	public void onActivityRestarted(PingerActivity activity)
	{
		// send fb analytics as a resumed screen
		String activityName = activity.getClass().getSimpleName();

		AppLogger.getInstance().log(Level.INFO, activity.getClass().getSimpleName() + ".onRestart");
		AnalyticsEvent.create("Resumed Screen").setKey(AnalyticsEvent.AnalyticsEventKey.FB)
				.addParameter("Screen", activityName).send();
	}

	/**
	 * Heavily used by {@link PingerActivity} so the Application has a complete list of active activity notations.
	 * Also, for foreground/background transition upon the first activity onStart and the last activity onStop events.
	 */
	public void onActivityStarted(PingerActivity activity)
	{
		AppLogger.getInstance().log(Level.INFO, activity.getClass().getSimpleName() + ".onStart");

		// Activities not considered foreground screens change neither the count nor the background
		// flag.
		if (isForegroundCounted(activity))
		{
			visibleActivityCount++;
			AppLogger.getInstance().info("PingerApplication: Incrementing visible activities to :"+visibleActivityCount);

			// Only the first counted start after a background period fires the enter path. For
			// example: A starts (1, entered), B starts (2), A stops (1), B stops (0, exited).
			if (inBackground)
			{
				AppLogger.getInstance().info("PingerApplication: Was in background. Change the flag to foreground.");
				AnalyticsEvent.create("App onApplicationEntered").setKey(AnalyticsEvent.AnalyticsEventKey.FB)
						.addParameter("started by", activity.getClass().getSimpleName()).send();
				inBackground = false;
				onApplicationEntered(activity);
			}
		}
	}

	private boolean isForegroundCounted(PingerActivity activity)
	{
		if (!activity.isConsideredAsForegroundScreen())
		{
			AppLogger.getInstance().info("PingerApplication: Activity NOT counted towards foreground/background logic. Name=" + activity.getClass().getSimpleName());
			return false;
		}
		return true;
	}

	/**
	 * Heavily used by {@link PingerActivity} so the Application has a complete list of active activity notations.
	 * Also, for foreground/background transition upon the first activity onStart and the last activity onStop events.
	 */
	public void onActivityStopped(PingerActivity activity)
	{
		AppLogger.getInstance().log(Level.INFO, activity.getClass().getSimpleName() + ".onStop");

		if (isForegroundCounted(activity))
		{
			visibleActivityCount--;

			// assert the counter is good!
			DebugChecksBase.checkState(BuildFlags.DEBUG && visibleActivityCount >= 0, "Activity count getting below 0. Count: "
					+ visibleActivityCount);

			AppLogger.getInstance().info("PingerApplication: Reducing nr of visible activities to :" + visibleActivityCount);
			// Exit fires only while inBackground is false, and the count is reset to 0. A surplus
			// stop therefore neither fires exit twice nor leaves the count negative.
			if (visibleActivityCount <= 0)
			{
				if (!inBackground)
				{
					AppLogger.getInstance().info("PingerApplication: Visible activities reached 0 or sub-zero. Moving to background!");
					visibleActivityCount = 0;
					inBackground = true;
					onApplicationExited(activity);
				}
			}
		}
	}

	/**
	 * Invoked when a PingerActivity is resumed. If the activity is a listener activity, it becomes the
	 * {@link #activeListenerActivity} registered with the event bus.
	 */
	public void onActivityResumed(PingerActivity activity)
	{
		AppLogger.getInstance().log(Level.INFO, activity.getClass().getSimpleName() + ".onResume");

		if (activity instanceof ListenerActivity)
		{
			// The previous listener is deactivated before the new one is registered. On the first
			// listener resume, the previous value is null.
			EventBus.getInstance().setListenerActive(activeListenerActivity, false);
			activeListenerActivity = ((ListenerActivity) activity);

			EventBus.getInstance().registerListener(activeListenerActivity);
		}
	}

	public void onActivityPaused(PingerActivity activity)
	{
		AppLogger.getInstance().log(Level.INFO, activity.getClass().getSimpleName() + ".onPause");
	}

	public void onActivityDestroyed(PingerActivity activity)
	{
		AppLogger.getInstance().log(Level.INFO, activity.getClass().getSimpleName() + ".onDestroy");
	}

	/**
	 * Invoked when a PingerActivity is explicitly finished. It is possible for some PingerActivities to not call this
	 * method, so don't rely this is called.
	 */
	public void onActivityFinished(PingerActivity activity)
	{
		AppLogger.getInstance().log(Level.INFO, activity.getClass().getSimpleName() + ".onFinish");

		if (!activity.isFinishing())
		{
			// Only the current listener is cleared. Finishing any other activity leaves the
			// current listener in place.
			if (activeListenerActivity == activity)
			{
				EventBus.getInstance().setListenerActive(activeListenerActivity, false);
				activeListenerActivity = null;
			}
		}
	}

	public Handler getHandler()
	{
		return mainHandler;
	}

	/**
	 * Implements the transition from background to foreground for the first activity.
	 *
	 * @param activity
	 *            - the first activity
	 */
	public void onApplicationEntered(Activity activity)
	{
		AppLogger.getInstance().info("PingerApplication: onApplicationEntered ! ! ! ");
		SessionManager.getInstance().startSession();
		// appStateManager is not assigned in this class. It must be set, for example in
		// onInitialize, before the first counted activity starts, or this throws
		// NullPointerException.
		appStateManager.liftBackgroundRestriction();
		AppConfig.ContentValuesHelper.setBackground(false);

		// application returned to foreground event
		EventBus.getInstance().postEvent(1024);
	}

	public boolean wasExitedFromResult()
	{
		return exitedFromResult;
	}

	/**
	 * Implements the transition from foreground to background for the last activity.
	 *
	 * @param activity
	 *            - the last activity
	 */
	public void onApplicationExited(Activity activity)
	{
		AppLogger.getInstance().info("PingerApplication: onApplicationExited ! ! ! ");
		// The session ends and background state is applied before the event is posted, so event
		// listeners see the updated state.
		exitedFromResult = Session.getInstance().isFromResult();
		SessionManager.getInstance().endSession();
		appStateManager.moveToBackground();
		AppConfig.ContentValuesHelper.setBackground(true);

		// application left to background event
		EventBus.getInstance().postEvent(1025);
	}

	/**
	 * @return the version code as an integer, -1 if unknown/exception
	 */
	public int getVersionCode()
	{
		try
		{
			// Reads this package's own info. Failure to find it yields -1.
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			//standard exception
		}

		return -1;
	}

	/**
	 * @return the version name as a String, "unknown" if unknown/exception
	 */
	public String getVersionName()
	{
		try
		{
			// Failure to find this package's info yields "unknown".
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			//standard exception
		}

		return "unknown";
	}

	/**
	 * @return the {@link #activeListenerActivity}
	 */
	public ListenerActivity getCurrentListenerActivity()
	{
		return activeListenerActivity;
	}

	protected abstract void onInitialize();

	public abstract String getFlavorName();
	abstract public String getApiHost();
	public abstract boolean isFlavorEnabled();
	public abstract String getStoreConfig();
	public abstract String getProductCode();

	private void initNewRelic()
	{
		// New Relic starts only when the flag is on and the token is non-empty. A startup
		// exception is printed and does not stop application startup.
		if (getResources().getBoolean(R.bool.newrelic_enabled))
		{
			String newRelicKey = getString(R.string.newrelic_token);
			if (!TextUtils.isEmpty(newRelicKey))
			{
				try
				{
					NewRelic.withApplicationToken(newRelicKey).start(this);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
