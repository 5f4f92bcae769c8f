/*
 * Routes a click on the attached view to the browser activity's onBackPressed, so that button acts
 * like the system back key.
 */
package app.core;

import android.view.View;

import tv.melsadex.sdk.adContainer.activity.BrowserActivity;

public class BackClickListener implements View.OnClickListener {

    final BrowserActivity activity;

    public BackClickListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }

}
