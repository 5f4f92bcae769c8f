package app.core;

import android.support.v4.app.Fragment;

/**
 * Fragment-bound task that runs the given action.
 */
class FragmentRunnableTask extends FragmentBoundTask {

    final BaseFragment owner;
    final Runnable action;

    /**
     * The listener is kept as owner, and onRun simply runs the given action.
     * The superclass is bound to the second argument; the owner field holds the first.
     */
    FragmentRunnableTask(BaseFragment listener, Fragment fragment, Runnable action) {
        super(fragment);

        this.owner = listener;
        this.action = action;
    }

    @Override
    protected void onRun() {
        action.run();
    }
}
