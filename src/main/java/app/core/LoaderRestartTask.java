package app.core;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Task that starts the conversation loader of the owner with its contact address.
 */
class LoaderRestartTask extends FragmentBoundTask {

    final AdvertisementConversationFragment owner;

    final boolean forceReload;

    /**
     * Create a loader restart task.
     *
     * @param owner        The fragment that holds the loader.
     * @param hostFragment The fragment the task is bound to.
     * @param forceReload  Passed on to the loader start call.
     */
    LoaderRestartTask(AdvertisementConversationFragment owner,
                      Fragment hostFragment,
                      boolean forceReload) {
        super(hostFragment);
        this.owner = owner;
        this.forceReload = forceReload;
    }

    /**
     * Starts the loader.
     *
     * @see FragmentBoundTask#onRun()
     */
    @Override
    protected void onRun() {
        // The address is read when the task runs, so the owner's latest value is used. Loader id 9
        // must match the case in createCursorLoader.
        Bundle args = new Bundle();
        args.putString("key_contact_address", owner.contactAddress);

        owner.startLoader(9, args, forceReload);
    }

}
