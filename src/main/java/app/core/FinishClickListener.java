/*
 * Closes the fullscreen activity by calling finish() when the attached view is clicked.
 */
package app.core;

import android.view.View;

import tv.melsadex.sdk.adContainer.activity.BaseFullscreenActivity;

public class FinishClickListener implements View.OnClickListener {

    final BaseFullscreenActivity activity;

	public FinishClickListener(BaseFullscreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
