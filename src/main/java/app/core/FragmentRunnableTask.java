package app.core;

import android.support.v4.app.Fragment;

class FragmentRunnableTask extends FragmentBoundTask {

    final BaseFragment owner;
    final Runnable action;

    /**
     * The superclass is bound to the second argument; the owner field holds the first.
     */
    FragmentRunnableTask(BaseFragment fragment, Fragment owner, Runnable action) {
        super(owner);
        this.owner = fragment;
        this.action = action;
    }


    @Override
    protected void onRun() {

        action.run();
    }
}
