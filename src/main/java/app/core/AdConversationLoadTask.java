/*
 * Deferred loader start for the ad conversation. When run, it copies the fragment's current
 * nativeAdId into a new Bundle and starts loader 5 with it. createCursorLoader turns that loader
 * into an AdByIdLoader.
 */
package app.core;

import android.os.Bundle;
import android.support.v4.app.Fragment;

class AdConversationLoadTask extends FragmentBoundTask {
    final AdConversationFragment fragment;
    final boolean showProgress;

    AdConversationLoadTask(AdConversationFragment conversationFragment, Fragment fragment, boolean showProgress) {
        super(fragment);
        this.fragment = conversationFragment;
        this.showProgress = showProgress;
    }

    @Override
    protected void onRun() {
        Bundle args = new Bundle();
        args.putLong("native_ad_id", this.fragment.nativeAdId);
        this.fragment.startLoader(5, args, this.showProgress);
    }
}
