package tv.melsadex.adserver.parser.json;

import java.util.List;
import java.util.Map;

/**
 * One ad of the ad server's answer.
 */
public class JsonAdData {

    /**
     * "vast" for a VAST creative, "display" for an image creative.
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

        public String getStartMode() {
            return startMode;
        }
    }

    @Override
    public String toString() {
        return "JsonAdData{creativeType=" + creativeType + ", mediaFile=" + mediaFile + "}";
    }
}
