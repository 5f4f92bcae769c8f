/*
 * Reapplies the fullscreen activity's stored systemUiVisibility flags to a view whenever the
 * system reports the fullscreen flag cleared, for example after the status bar is revealed, so the
 * view returns to the activity's chosen mode.
 */
package app.core;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

import tv.melsadex.sdk.adContainer.activity.FullscreenActivity;

public class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {

    final FullscreenActivity activity;

	final View view;

	public SystemUiVisibilityListener(FullscreenActivity activity, View view) {
		this.activity = activity;
        this.view = view;
	}

	/**
	 * View.setSystemUiVisibility needs API 11, hence the Honeycomb target.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onSystemUiVisibilityChange(int visibility) {
		// Whenever the fullscreen bit is cleared, activity.systemUiVisibility is applied to the view again.
		if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
			view.setSystemUiVisibility(activity.systemUiVisibility);
		}
	}
}
