/*
 * Base activity that reports each lifecycle callback and finish() to the PingerApplication
 * instance, routes activity launches through NavigationController, and offers a chooser among
 * several target activities. Both forms of startActivity hand the intent to
 * NavigationController.navigation.navigate, while startActivityActual calls the framework's
 * startActivity directly and picks the overload by API level. startChooseActivity stores a base
 * intent and a candidate list, then shows ActivityChooserDialog. The listener methods
 * getActivityChooserItems and activityChosen supply the labels and launch the chosen entry. The
 * pending intent and candidates survive recreation through the saved-instance bundle.
 */
package com.galvidex.common.activities.base;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.galvidex.common.app.PingerApplication;
import com.galvidex.common.controller.NavigationController;
import com.galvidex.common.net.ClassTag;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import app.core.ActivityChooserDialog;
import app.core.ActivityStarter;
import app.core.AppLogger;

@ClassTag("WztIozXvYWV38rbkfOivzkSNLAD")
public abstract class PingerActivity extends AppCompatActivity implements
        ActivityStarter, ActivityChooserDialog.ActivityChooserListener {

    public static final String ACTIVITY_CHOOSER_DIALOG_TAG = "ACTIVITY_CHOOSER_DIALOG_TAG";
    private static final String STATE_BASE_INTENT = "PingerActivity.baseIntent";
    private static final String STATE_ACTIVITY_CHOICES = "PingerActivity.activityChoices";
    /**
     * Set only by startChooseActivity and cleared by activityChosen; both must be non-null while
     * the chooser listener methods run.
     */
    private Intent baseIntent;
    private List<ActivityInfo> activityChoices;

    protected abstract boolean fromNotification();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Restored before super.onCreate, so the fields are already set when the superclass
        // recreates saved fragments such as the chooser dialog.
        if (savedInstanceState != null) {
            baseIntent = savedInstanceState.getParcelable(STATE_BASE_INTENT);
            activityChoices = savedInstanceState.getParcelableArrayList(STATE_ACTIVITY_CHOICES);
        }
        super.onCreate(savedInstanceState);
        PingerApplication.getInstance().onActivityCreated(this);
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        PingerApplication.getInstance().onActivityNewIntent(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PingerApplication.getInstance().onActivityRestarted(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        PingerApplication.getInstance().onActivityStarted(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        PingerApplication.getInstance().onActivityStopped(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PingerApplication.getInstance().onActivityResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PingerApplication.getInstance().onActivityPaused(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PingerApplication.getInstance().onActivityDestroyed(this);
    }

    @Override
    public void finish() {
        // Notifies the application before the framework starts finishing.
        PingerApplication.getInstance().onActivityFinished(this);
        super.finish();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only while a choice is pending; the list is copied into an ArrayList because
        // putParcelableArrayList takes that type.
        if (baseIntent != null && activityChoices != null) {
            outState.putParcelable(STATE_BASE_INTENT, baseIntent);
            outState.putParcelableArrayList(STATE_ACTIVITY_CHOICES,
                    new ArrayList<ActivityInfo>(activityChoices));
        }
        AppLogger.getInstance().log(Level.INFO,
                getClass().getSimpleName() + ".onSaveInstanceState");
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        AppLogger.getInstance().log(Level.INFO,
                getClass().getSimpleName() + ".onRestoreInstanceState");
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppLogger.getInstance().log(Level.INFO,
                getClass().getSimpleName() + ".onConfigurationChanged");
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        AppLogger.getInstance().log(Level.INFO,
                getClass().getSimpleName() + ".onWindowFocusChanged = "+hasFocus);
    }

    @Override
    public void startActivity(final Intent intent) {
        // Activity.startActivity(Intent, Bundle) exists only from API 16, so older devices call
        // navigate directly with null options; both paths end in navigate.
        if (Build.VERSION.SDK_INT >= 16) {
            startActivity(intent, null);
        } else {
            NavigationController.navigation.navigate(this, intent, null);
        }
    }

    @Override
    public void startActivity(final Intent intent,
            final Bundle options) {
        NavigationController.navigation.navigate(this, intent, options);
    }

    /**
     * Calls the superclass methods directly, so the launch does not pass back through the
     * overridden startActivity and navigate.
     */
    @Override
    public void startActivityActual(final Intent intent, final Bundle options) {
        if (Build.VERSION.SDK_INT >= 16) {
            super.startActivity(intent, options);
        } else {
            super.startActivity(intent);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void startChooseActivity(final Intent baseIntent,
            final List<ActivityInfo> activityChoices) {
        this.baseIntent = baseIntent;
        this.activityChoices = activityChoices;
        // Uses the framework fragment manager rather than the support one, hence the HONEYCOMB
        // target.
        new ActivityChooserDialog().show(getFragmentManager(), ACTIVITY_CHOOSER_DIALOG_TAG);
    }

    /**
     * position indexes activityChoices in the same order as the labels from
     * getActivityChooserItems. For example, position 1 makes the intent explicit for the second
     * entry's packageName and name, launches it through startActivityActual, and then clears the
     * pending state.
     */
    @Override
    public void activityChosen(int position) {
        final ActivityInfo activityInfo = activityChoices.get(position);
        baseIntent.setClassName(activityInfo.packageName, activityInfo.name);
        startActivityActual(baseIntent, null);
        baseIntent = null;
        activityChoices = null;
    }

    @Override
    public CharSequence[] getActivityChooserItems() {
        // One label per candidate, in list order, loaded through the package manager.
        CharSequence[] activityNames = new CharSequence[activityChoices.size()];
        for (int x = 0; x < activityNames.length; x++) {
            activityNames[x] = activityChoices.get(x).loadLabel(getPackageManager());
        }
        return activityNames;
    }

    /**
     * Returns true by default; subclasses override it.
     */
    public boolean isConsideredAsForegroundScreen() {
        return true;
    }
}
