/*
 * Holds one ad request's data as plain mutable fields with getters and setters, with no
 * synchronization or validation. Some values are linked: setRequestState also sets adType,
 * setAdUrl writes clickUrl, and the network aliases all return the network given to the
 * constructor. Expiry is judged from the clock, createdTime and timeToLive. addLog keeps each
 * message in the request's own list and also passes it to AdlibLogger under the request's ad type.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad request of the library and what came back for it: the network asked, the ad type, the
 * ad's texts and urls, timings and the state of its display. Filled in along the waterfall and
 * read by the views, trackers and impression reports.
 */
public class AdRequest {
    private String id;
    private String guid;
    /**
     * Assigned only in the constructor, and no setter writes it, so a request keeps its network
     * for its whole life.
     */
    private AdNetwork network;
    /**
     * Has no setter of its own. It stays null until setRequestState copies it from the request
     * state; getAdType, getIdentifier, getLogArea and addLog all read this field.
     */
    private AdType adType;
    private String requestId;
    /**
     * Written by setNativeVideo and read only by shouldResumeAd.
     */
    private boolean nativeVideo;
    private String adBuyer;
    private String adExtra;
    /**
     * The starting point of the time-to-live count in isExpired, set through setCreatedTime.
     */
    private long createdTime;
    private int adCount;
    private Object adId;
    private int adUdid;
    private String adUnitName;
    private String buttonLabel;
    private int cachedAdCount;
    private Object cachedFileInfo;
    private List<CacheEntry> cachedItems;
    private String callToAction;
    private String channel;
    /**
     * Written by setAdUrl, so the ad url given there is what getClickUrl returns and what a click
     * opens.
     */
    private String clickUrl;
    private List<String> clickUrls;
    private String country;
    private float cpImpression;
    private String deviceCountry;
    private String deviceId;
    private String disclaimer;
    private int doublePrefetchMode;
    private long duration;
    private long startTime;
    private long endTime;
    private int height;
    private String landingPage;
    private long requestTime;
    private long responseTime;
    private long loadTime;
    private long minDisplayTime;
    private AdConfig nativeAd;
    private String pingerAdId;
    private String placementId;
    private String placementType;
    private String placementSize;
    private String priority;
    private String requestTag;
    private int sessionDepth;
    private String sponsorLabel;
    private boolean storedAd;
    private Object targetingData;
    private String tier;
    private long timeToLive;
    private long timeout;
    private long timestamp;
    private Object trackingId;
    private Object vastInfo;
    private int videoDuration;
    private float accuracy;
    private int bannerHeight;
    private String body;
    private int cacheSize;
    private long cacheTime;
    private boolean cacheable;
    private boolean cached;
    private long contentLength;
    private int count;
    private long displayTime;
    private String errorMessage;
    private String imageUrl;
    /**
     * Starts as an empty string rather than null, so getDebugInfo returns a string unless
     * setDebugInfo is given null.
     */
    private String debugInfo = "";
    private long animationDuration;
    private AdErrorCode errorCode;
    private boolean expanded;
    /**
     * The slot name returned by getSlot. It is separate from placementId, which has its own getter
     * and setter.
     */
    private String placement;
    private boolean prefetchOnly;
    private int refreshInterval;
    /**
     * Also the source of adType. getRequestState, getAdResponse and getWaterfallStats all return
     * this same object.
     */
    private AdRequestState requestState;
    private Object adapter;
    private AdLayout stats;
    private long showTime;
    /**
     * AdHolder.setShown writes this field with the current time. showTime above is a separate
     * value, set only through setShowTime.
     */
    private long shownTime;
    private String sponsoredLabel;
    private String title;
    private String url;
    /**
     * Read by isVideo and, together with nativeVideo, by shouldResumeAd.
     */
    private boolean videoAd;
    private boolean dismissed;
    private boolean fullscreen;
    private boolean impressionRecorded;
    private boolean loaded;
    private boolean pooled;
    private boolean precached;
    /**
     * addLog appends to it and nothing here clears it, so it keeps the request's lines in the
     * order they arrived.
     */
    private final List<String> log = new ArrayList<String>();
    /**
     * Built in a field initializer with this, so the timer receives the request before the
     * constructor body has set network.
     */
    private final VideoPlaybackTimer videoTimer = new VideoPlaybackTimer(this);

    /**
     * Fixes the network. Other fields start at Java defaults (null, zero, false), except
     * debugInfo, log and videoTimer.
     */
    public AdRequest(AdNetwork network) {
        this.network = network;
    }

    public AdNetwork getNetwork() {
        return network;
    }

    public AdType getAdType() {
        return adType;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setNativeVideo(boolean nativeVideo) {
        this.nativeVideo = nativeVideo;
    }



    public String getId() {
        return id;
    }

    public String getGuid() {
        return guid;
    }

    public String getAdBuyer() {
        return adBuyer;
    }

    public int getAdCount() {
        return adCount;
    }

    public Object getAdId() {
        return adId;
    }

    public int getAdUdid() {
        return adUdid;
    }

    public String getAdUnitName() {
        return adUnitName;
    }

    public String getButtonLabel() {
        return buttonLabel;
    }

    public void setButtonLabel(String buttonLabel) {
        this.buttonLabel = buttonLabel;
    }

    public int getCachedAdCount() {
        return cachedAdCount;
    }

    public Object getCachedFileInfo() {
        return cachedFileInfo;
    }

    public List<CacheEntry> getCachedItems() {
        return cachedItems;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String getChannel() {
        return channel;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public List<String> getClickUrls() {
        return clickUrls;
    }

    public String getCountry() {
        return country;
    }

    public float getCpImpression() {
        return cpImpression;
    }

    public String getDeviceCountry() {
        return deviceCountry;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDisclaimer() {
        return disclaimer;
    }

    public int getDoublePrefetchMode() {
        return doublePrefetchMode;
    }

    public long getDuration() {
        return duration;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getHeight() {
        return height;
    }

    public String getLandingPage() {
        return landingPage;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public long getResponseTime() {
        return responseTime;
    }

    public long getLoadTime() {
        return loadTime;
    }

    public long getMinDisplayTime() {
        return minDisplayTime;
    }

    public AdConfig getNativeAd() {
        return nativeAd;
    }

    public String getPingerAdId() {
        return pingerAdId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementType() {
        return placementType;
    }

    public String getPlacementSize() {
        return placementSize;
    }

    public String getPriority() {
        return priority;
    }


    public String getRequestTag() {
        return requestTag;
    }

    public int getSessionDepth() {
        return sessionDepth;
    }

    public String getSponsorLabel() {
        return sponsorLabel;
    }

    public boolean isStoredAd() {
        return storedAd;
    }

    public Object getTargetingData() {
        return targetingData;
    }

    public String getTier() {
        return tier;
    }

    public long getTimeToLive() {
        return timeToLive;
    }

    public long getTimeout() {
        return timeout;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Object getTrackingId() {
        return trackingId;
    }

    public Object getVastInfo() {
        return vastInfo;
    }

    public int getVideoDuration() {
        return videoDuration;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public void setBannerHeight(int bannerHeight) {
        this.bannerHeight = bannerHeight;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setCacheSize(int cacheSize) {
        this.cacheSize = cacheSize;
    }

    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }

    public void setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDisplayTime(long displayTime) {
        this.displayTime = displayTime;
    }

    public void setErrorCode(AdErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void setPrefetchOnly(boolean prefetchOnly) {
        this.prefetchOnly = prefetchOnly;
    }

    public void setRefreshInterval(int refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

    /**
     * The field is stored first and getAdType is called after. A null argument is therefore kept,
     * then throws NullPointerException, leaving adType at its old value.
     */
    public void setRequestState(AdRequestState requestState) {
        this.requestState = requestState;
        // The ad type is the one of the request's format.
        this.adType = requestState.getAdType();
    }

    /** The ad slot the request fills: its placement. */
    public String getSlot() {
        return placement;
    }

    public AdRequestState getRequestState() {
        return requestState;
    }

    /** The waterfall state of the request: failures, latency, events. */
    public AdRequestState getAdResponse() {
        return requestState;
    }

    /**
     * Returns the same reference as getRequestState and getAdResponse, so a change made through
     * one is seen through the others.
     */
    public AdRequestState getWaterfallStats() {
        return requestState;
    }

    /** The previous ad's stats, taken when this ad was shown. */
    public AdLayout getStoredAd() {
        return stats;
    }

    /**
     * Keeps the AdLayout by reference, so later setters on that AdLayout show through getStoredAd.
     */
    public void setStats(AdLayout stats) {
        this.stats = stats;
    }

    /** The network adapter that loads this request (set when the adapter is prepared). */
    public Object getAdapter() {
        return adapter;
    }

    /**
     * Typed as Object, so a caller casts it back to its own adapter type.
     */
    public void setAdapter(Object adapter) {
        this.adapter = adapter;
    }

    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }

    public void setShownTime(long shownTime) {
        this.shownTime = shownTime;
    }

    public String getSponsoredLabel() {
        return sponsoredLabel;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getDebugInfo() {
        return debugInfo;
    }

    public void setDebugInfo(String debugInfo) {
        this.debugInfo = debugInfo;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setAnimationDuration(long animationDuration) {
        this.animationDuration = animationDuration;
    }

    public void setSponsoredLabel(String sponsoredLabel) {
        this.sponsoredLabel = sponsoredLabel;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVideoAd(boolean videoAd) {
        this.videoAd = videoAd;
    }

    public boolean isDismissed() {
        return dismissed;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public boolean isImpressionRecorded() {
        return impressionRecorded;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isPooled() {
        return pooled;
    }

    public boolean isPrecached() {
        return precached;
    }

    /** The network again, under the names some callers use for it. */
    public AdNetwork getAdNetwork() {
        return network;
    }

    public AdNetwork getAdContext() {
        return network;
    }

    public AdNetwork getAdRequest() {
        return network;
    }

    public AdNetwork getAdFormat() {
        return network;
    }

    public AdNetwork getAdUnit() {
        return network;
    }

    public AdNetwork getDescriptor() {
        return network;
    }

    /** The ad type, under the name AdEntry uses for it. */
    public AdType getIdentifier() {
        return adType;
    }

    public void setAdId(Object adId) {
        this.adId = adId;
    }

    /** The page the ad opens; for the default ads this is where their click goes. */
    public void setAdUrl(String adUrl) {
        // Only clickUrl changes here; the clickUrls list and landingPage keep their values.
        this.clickUrl = adUrl;
    }

    /**
     * Whether the ad outlived its time to live, counted from when it was cached.
     */
    public boolean isExpired() {
        // With timeToLive 60000 and createdTime 1000, a clock of 61000 gives 60000, which is not
        // above 60000, so the ad is not yet expired; at 61001 it is. A timeToLive of zero or less
        // means the ad never expires.
        return timeToLive > 0 && System.currentTimeMillis() - createdTime > timeToLive;
    }

    public void setCreatedTime(long createdTime) {
        // isExpired subtracts this value from System.currentTimeMillis(), so it must be in the
        // same milliseconds-since-epoch units.
        this.createdTime = createdTime;
    }

    public String getAdExtra() {
        return adExtra;
    }

    /**
     * Whether the ad's html is a rich-media (MRAID) creative, which loads the mraid.js bridge.
     */
    public boolean isMraidAd() {
        // A substring test on body, and case matters, so "MRAID.JS" would not count. A null body,
        // before setBody is called, gives false.
        return body != null && body.contains("mraid.js");
    }

    public boolean isVideo() {
        return videoAd;
    }

    /**
     * Whether the ad resumes playing when its view is shown again: video ads do.
     */
    public boolean shouldResumeAd() {
        // True if either flag is set. isVideo, by contrast, reads only videoAd, so a native-video
        // request resumes even though isVideo returns false.
        return nativeVideo || videoAd;
    }

    public AdlibLogger.LogArea getLogArea() {
        // Maps the current adType, so the log area changes once setRequestState sets a different
        // type.
        return AdlibLogger.toLogArea(adType);
    }

    /**
     * Returns the one timer made with the request; every call gives the same instance.
     */
    public VideoPlaybackTimer getVideoTimer() {
        return videoTimer;
    }

    /**
     * Keeps a line of this request's history and writes it to the ad log.
     */
    public void addLog(String message) {
        // The line is stored first and then sent to AdlibLogger under adType; a null adType is
        // passed on as it is.
        log.add(message);
        AdlibLogger.getInstance().debug(adType, message);
    }

    public void log(String message) {
        // Does exactly what addLog does, under a second name.
        addLog(message);
    }
}
