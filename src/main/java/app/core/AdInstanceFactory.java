package app.core;

import tv.melsadex.adserver.parser.json.JsonAdData;

/**
 * Makes the {@link AdInstance} for an ad of the ad server's answer; null for an ad this SDK can't
 * show.
 */
public class AdInstanceFactory {

    public static AdInstance create(String tag, JsonAdData data, AdStatusListener listener) {
        if (data == null || data.mediaFile == null || data.mediaFile.url == null) {
            return null;
        }
        if ("display".equals(data.creativeType) || "vast".equals(data.creativeType)) {
            return new ExternalAdResponse(tag, data, listener);
        }
        if ("html".equals(data.creativeType)) {
            return new WebViewAdInstance(tag, data, listener);
        }
        return null;
    }
}
