package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import tv.melsadex.sdk.adContainer.activity.BrowserActivity;
import tv.melsadex.sdk.publisher.MelsadexConfiguration;

public class BrowserAdContent extends WebViewAdContent {

    protected ChromeCustomManager chromeManager;

    public BrowserAdContent(Activity activity, MelsadexConfiguration config) {
        super(activity, config);
    }

    @Override
    public void prepareAd(AdInstance ad, boolean displayAdContent) {
        super.prepareAd(ad, displayAdContent);

        // The custom tab manager exists only with a non-empty webViewAd.getClickThroughUrl() and getBrowserSettings().internal false.
        if (!TextUtils.isEmpty(webViewAd.getClickThroughUrl()) && !getBrowserSettings().internal) {
            chromeManager = new ChromeCustomManager(activity, webViewAd.getClickThroughUrl(), getBrowserSettings().toolbarColor, getBrowserSettings().showTitle, getBrowserSettings().hideUrlBar);
        }
    }

    /**
     * Connects the custom tab manager, if there is one
     */
    @Override
    public void resume() {
        if (chromeManager != null) {
            chromeManager.connect();
        }
    }

    /**
     * Disconnects the custom tab manager, if there is one
     */
    @Override
    public void pause() {
        // Disconnects but keeps the manager, so resume can connect it again.
        if (chromeManager != null) {
            chromeManager.disconnect();
        }
    }

    /**
     * Clears the content and releases the custom tab manager
     */
    @Override
    public void release() {
        // Unlike pause, this also drops the manager, so no custom tab is used afterwards.
        super.release();
        if (chromeManager != null) {
            chromeManager.disconnect();
            chromeManager = null;
        }
    }

    @Override
    protected void openBrowser(Context context, String topUrl) {
        // A null context opens nothing at all.
        if (context == null) {
            return;
        }

        // Any failed condition, including a manager not yet connected, falls back to
        // BrowserActivity.
        if (VersionChecker.isCustomTabSupported(appContext) && chromeManager != null && chromeManager.isConnected() && !getBrowserSettings().internal) {
            chromeManager.openUrl();

        } else {
            Intent intent = new Intent(context, BrowserActivity.class);
            intent.putExtra("extra_url", topUrl);
            intent.putExtra("open_show_back", true);
            intent.putExtra("open_show_forward", true);
            intent.putExtra("open_show_refresh", true);
            intent.putExtra("adcontent_id", contentId);
            // Starting an activity from a non-Activity context requires a new task, and appContext is used
            // to start it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
        }
    }
}
