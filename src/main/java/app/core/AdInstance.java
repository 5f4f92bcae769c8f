package app.core;

import android.content.Context;

import java.util.List;

import tv.melsadex.adserver.parser.json.JsonAdData;

/**
 * An ad given by the ad server. It sends its tracking urls through its {@link AdStatusListener}.
 */
public abstract class AdInstance {

    public enum CreativeType {
        CreativeDataVast
    }

    protected final String tag;
    protected final JsonAdData data;
    protected final AdStatusListener listener;

    protected AdInstance(String tag, JsonAdData data, AdStatusListener listener) {
        this.tag = tag;
        this.data = data;
        this.listener = listener;
    }

    /**
     * Fills a tracking url template: [ACTION], [PID], [BANDWIDTH] (the connection type),
     * [TIMESTAMP] and, when errorCode is given, [ERRORCODE].
     */
    public static String buildTrackingUrl(Context context, String template, String action, String pid, String errorCode) {
        String url = template;
        if (action != null) {
            url = url.replace("[ACTION]", action);
        }
        if (pid != null) {
            url = url.replace("[PID]", pid);
        }
        url = url.replace("[BANDWIDTH]", String.valueOf(DeviceInfo.getConnectionType(context)));
        url = url.replace("[TIMESTAMP]", String.valueOf(System.currentTimeMillis()));
        if (errorCode != null) {
            url = url.replace("[ERRORCODE]", errorCode);
        }
        return url;
    }

    /**
     * Gets the ad ready, then tells the listener.
     */
    public abstract void load(Context context);

    public JsonAdData.MediaFile getMediaFile() {
        return data.mediaFile;
    }

    public CreativeType getCreativeType() {
        return "vast".equals(data.creativeType) ? CreativeType.CreativeDataVast : null;
    }

    public String getClickUrl() {
        return data.clickUrl;
    }

    public Float getRatio() {
        return data.ratio;
    }

    /**
     * 50 when the ad does not say.
     */
    public int getVisibilityPercent() {
        return data.visibility != null ? data.visibility : 50;
    }

    public JsonAdData.Settings getSettings() {
        return data.settings;
    }

    public void trackImpression(Context context) {
        track(context, "impression", null);
    }

    public void trackClick(Context context) {
        track(context, "click", null);
    }

    public void trackClose(Context context) {
        track(context, "close", null);
    }

    public void trackEnd(Context context) {
        track(context, "end", null);
    }

    public void notifyError(Context context, int code) {
        track(context, "error", String.valueOf(code));
    }

    /**
     * Sends the urls tracking the event, if the ad has any.
     */
    protected void track(Context context, String event, String errorCode) {
        if (data.trackingEvents == null) {
            return;
        }
        List<String> urls = data.trackingEvents.get(event);
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            listener.onMessage(buildTrackingUrl(context, url, event, tag, errorCode));
        }
    }
}
