/*
 * Reloads the browser activity's current page when the attached view is clicked, by fetching the
 * activity's WebView through BrowserActivity.getWebView.
 */
package app.core;

import android.view.View;

import tv.melsadex.sdk.adContainer.activity.BrowserActivity;

public class ReloadClickListener implements View.OnClickListener {

    final BrowserActivity activity;

    public ReloadClickListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Calls reload() on whatever BrowserActivity.getWebView returns for this activity.
        BrowserActivity.getWebView(activity).reload();
    }

}
