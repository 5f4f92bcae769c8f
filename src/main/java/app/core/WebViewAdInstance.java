package app.core;

import android.content.Context;

import tv.melsadex.adserver.parser.json.JsonAdData;

/**
 * An ad whose creative is a page (the media file's url) shown in a web view, as the in-read
 * container shows it.
 */
public class WebViewAdInstance extends AdInstance {

    public WebViewAdInstance(String tag, JsonAdData data, AdStatusListener listener) {
        super(tag, data, listener);
    }

    /**
     * Nothing to fetch ahead: the content loads the page when it takes the ad.
     */
    @Override
    public void load(Context context) {
        listener.onConnectionLost();
    }

    /**
     * The url a click on the ad opens.
     */
    public String getClickThroughUrl() {
        return getClickUrl();
    }
}
