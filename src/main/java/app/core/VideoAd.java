/*
 * Defines a serializable video ad: tracking URLs keyed by event type, clicks, impressions, video
 * URL and error URLs.
 */
package app.core;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public interface VideoAd extends Serializable {

    HashMap<AdEventType, List<String>> getTrackingUrls();

    VideoClicks getVideoClicks();

    List<String> getImpressions();

    String getVideoUrl();

    List<String> getErrorUrl();

}
