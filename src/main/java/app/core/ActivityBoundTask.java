/*
 * Task bound to a TFActivity that runs only while AppConfig.ViewHelpers.isActivityAlive accepts
 * the activity; subclasses can override checkActivity to change that test.
 */
package app.core;

import com.galvidex.textfree.call.activities.base.TFActivity;

/**
 * Runs only while the bound activity is still usable.
 */
public abstract class ActivityBoundTask extends WeakComponentTask<TFActivity> {

    @Override
    protected boolean isComponentValid(TFActivity component) {
        return checkActivity(component);
    }

    protected boolean checkActivity(TFActivity activity) {
        return AppConfig.ViewHelpers.isActivityAlive(activity);
    }

    public ActivityBoundTask(TFActivity component) {
        super(component);
    }
}
