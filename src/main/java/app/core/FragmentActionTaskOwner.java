/*
 * Runs the stored action when the task runs; the superclass is bound to the Fragment argument
 * while the owner field keeps the BaseFragment.
 */
package app.core;

import android.support.v4.app.Fragment;

class FragmentActionTaskOwner extends FragmentBoundTask {

    final BaseFragment owner;
    final WeakPayloadRunnable action;

    FragmentActionTaskOwner(BaseFragment fragment, Fragment owner,  WeakPayloadRunnable action) {
        super(owner);
        this.owner = fragment;
        this.action = action;
    }

    @Override
    protected void onRun() {

        action.run();

    }
}
