/*
 * A plain mutable holder for one ad's settings. The provider, type and URL can be set by the
 * constructor, and every other field only through its setter. The holder covers creative text,
 * media links, landing page, call to action, tracking URL lists and cached entries. No setter
 * validates or copies its argument, and every field stays null until it is assigned.
 */
package app.core;

import java.util.List;

public class AdConfig {

    private String adProvider;
    private String adType;
    private String adUrl;
    private String mediaPath;
    private String placement;
    private String landingPage;
    private String title;
    private String body;
    private String description;
    private String imageUrl;
    private String videoUrl;
    private String iconUrl;

    private String callToAction;

    /**
     * These URL lists, like the other lists here, are stored by reference. Changes the caller
     * later makes to a list it passed in are visible through the getters.
     */
    private List<String> impressionUrls;
    private List<String> clickUrls;
    private List<String> trackers;
    /**
     * Cached items are kept as CacheEntry objects, each holding a key, a value and the time it was
     * created.
     */
    private List<CacheEntry> cachedItems;

    /**
     * The no-argument constructor leaves every field null, so callers fill the config in through
     * the setters.
     */
    public AdConfig() {
    }

    /**
     * Only provider, type and URL are set here, and all the remaining fields start as null.
     */
    public AdConfig(String adProvider, String adType, String adUrl) {
        this.adProvider = adProvider;
        this.adType = adType;
        this.adUrl = adUrl;
    }

    public String getAdProvider() {
        return adProvider;
    }

    public void setAdProvider(String adProvider) {
        this.adProvider = adProvider;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public String getMediaPath() { return mediaPath; }

    public void setMediaPath(String mediaPath) { this.mediaPath = mediaPath; }

    public String getPlacement() { return placement; }

    public void setPlacement(String placement) { this.placement = placement; }

    public List<String> getImpressionUrls() {  return impressionUrls; }

    /**
     * The given list is kept as is, so passing null clears the impression URLs.
     */
    public void setImpressionUrls(List<String> impressionUrls) { this.impressionUrls = impressionUrls; }

    public List<String> getClickUrls() { return clickUrls; }

    public void setClickUrls(List<String> clickUrls) { this.clickUrls = clickUrls; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getBody() { return body; }

    public void setBody(String body) { this.body = body; }

    public String getLandingPage() { return landingPage; }

    public void setLandingPage(String landingPage) { this.landingPage = landingPage; }

    public List<CacheEntry> getCachedItems() { return cachedItems; }

    /**
     * The list replaces any earlier one wholesale, and nothing is merged or copied.
     */
    public void setCachedItems(List<CacheEntry> items) { this.cachedItems = items; }

    public List<String> getTrackers() { return trackers; }

    public void setTrackers(List<String> trackers) { this.trackers = trackers; }

    public String getDescription() { return description; }

    public void setCallToAction(String callToAction) { this.callToAction = callToAction; }

    public String getCallToAction() { return callToAction; }

    public String getIconUrl() { return iconUrl; }

    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }

    public String getImageUrl() { return imageUrl; }

    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }

    public String getVideoUrl() { return videoUrl; }

    public void setVideoUrl(String videoUrl) { this.videoUrl = videoUrl; }
}
