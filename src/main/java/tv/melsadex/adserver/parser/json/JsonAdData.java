package tv.melsadex.adserver.parser.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * One ad of the ad server's answer.
 */
public class JsonAdData {

    /**
     * "vast" for a VAST creative, "display" for an image creative, "html" for a page shown in a
     * web view (the in-read format).
     */
    public String creativeType;
    public MediaFile mediaFile;
    public String clickUrl;
    /**
     * Tracking urls by event: impression, click, deferredView, close, end, error, and progress
     * events named "progress-N" for N percent.
     */
    public Map<String, List<String>> trackingEvents;
    public Settings settings;
    /**
     * Width over height of the creative.
     */
    public Float ratio;
    /**
     * Percent of the ad that must be on screen for it to count as visible.
     */
    public Integer visibility;

    public static class MediaFile {
        public String url;
        public String type;

        @Override
        public String toString() {
            return url;
        }
    }

    public static class Settings {
        /**
         * "auto" shows the ad as soon as it is ready.
         */
        public String startMode;
        public Browser browser;

        public String getStartMode() {
            return startMode;
        }
    }

    /**
     * How the ad's links are opened.
     */
    public static class Browser {
        /**
         * True to open links in the SDK's own browser, never in a Custom Tab.
         */
        @SerializedName("internal")
        public boolean internal;
        /**
         * Toolbar color of the Custom Tab, none when null.
         */
        @SerializedName("toolbarColor")
        public Integer toolbarColor;
        @SerializedName("showTitle")
        public boolean showTitle;
        @SerializedName("hideUrlBar")
        public boolean hideUrlBar;
    }

    @Override
    public String toString() {
        return "JsonAdData{creativeType=" + creativeType + ", mediaFile=" + mediaFile + "}";
    }
}
