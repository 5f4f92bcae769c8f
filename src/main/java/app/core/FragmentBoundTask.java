/*
 * Task tied to a support Fragment that runs only while AppConfig.ViewHelpers.isFragmentAlive
 * accepts it; subclasses may override checkFragment to change that test.
 */
package app.core;

import android.support.v4.app.Fragment;

/**
 * Runs only while the bound fragment is still usable.
 */
public abstract class FragmentBoundTask extends WeakComponentTask<Fragment> {

    @Override
    protected boolean isComponentValid(Fragment component) {
        return checkFragment(component);
    }

    public FragmentBoundTask(Fragment component) {
        super(component);
    }

    protected boolean checkFragment(Fragment component) {
        return AppConfig.ViewHelpers.isFragmentAlive(component);
    }
}
