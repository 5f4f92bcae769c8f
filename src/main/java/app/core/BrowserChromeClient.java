/*
 * Keeps the browser activity's address, progress and title in step with page loading. On every
 * progress change it shows the current URL. While loading is below 100 it shows the progress
 * multiplied by 100 (42 becomes 4200) and the localized loading string as title. At 100 it shows
 * the page title.
 */
package app.core;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import tv.melsadex.sdk.adContainer.activity.BrowserActivity;

public class BrowserChromeClient extends WebChromeClient {

	final BrowserActivity activity;

	public BrowserChromeClient(BrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		BrowserActivity.showUrl(activity, view.getUrl());

		if (newProgress < 100) {
			BrowserActivity.showProgress(activity, newProgress * 100);
			BrowserActivity.showTitle(activity,
					activity.getString(ResourceUtils.getResourceId(activity, "string", "melsadex_loading")));
		} else {
			BrowserActivity.showTitle(activity, view.getTitle());
		}
	}
}
