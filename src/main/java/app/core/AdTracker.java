package app.core;

import java.util.logging.Level;

/**
 * Tracks one expanded ad: its network, ad type and id, the url it loaded and how long it stayed
 * open. flush() writes what was tracked to the ad library's log.
 */
public class AdTracker {

    private final AdNetwork network;
    private final String adType;
    private final Object adId;
    private String url;
    private long duration;

    public AdTracker(AdNetwork network, String adType, Object adId) {
        this.network = network;
        this.adType = adType;
        this.adId = adId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void trackDuration(long duration) {
        this.duration += duration;
    }

    public void flush() {
        AdLogger.getLogger().log(Level.INFO, "Expanded ad closed: adn=" + (network != null ? network.getType() : null)
                + " type=" + adType + " adId=" + adId + " url=" + url + " duration=" + duration + "ms");
        duration = 0;
    }
}
