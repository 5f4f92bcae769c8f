package com.galvidex.adlib.activities;

import android.app.Activity;
import android.content.MutableContextWrapper;

/**
 * The context the ad networks are handed: it stands for the app's current activity, and follows
 * it as activities are created, so views and SDK objects made with it belong to the activity on
 * screen.
 */
public class ActivityWrapper extends MutableContextWrapper {

    public ActivityWrapper(Activity activity) {
        super(activity);
    }

    public void setActivity(Activity activity) {
        setBaseContext(activity);
    }
}
