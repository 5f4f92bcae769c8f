package app.core;

/**
 * An ad the app's ad server returned for a placement: the page its click opens, its image, and
 * the ids and type it came with. The default banner and rect ads are kept in the database.
 */
public class AdResponseItem implements Validatable<AdResponseItem>, KeyedItem {

    private final String adUrl;
    private final ImageRequest image;
    private String adId;
    private String requestedAdId;
    private String type;
    private String placement;
    private String source;
    private final long cachedTime;

    public AdResponseItem(String adUrl, ImageRequest image) {
        this(adUrl, image, System.currentTimeMillis());
    }

    /** An ad read back from the database keeps the time it was first received. */
    public AdResponseItem(String adUrl, ImageRequest image, long cachedTime) {
        this.adUrl = adUrl;
        this.image = image;
        this.cachedTime = cachedTime;
    }

    /** The id the server gave the ad. */
    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    /** The id this ad was asked for with. */
    public String getId() {
        return requestedAdId;
    }

    public void setRequestedAdId(String requestedAdId) {
        this.requestedAdId = requestedAdId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /** The size the ad is for: its type, "banner" or "lrec". */
    public String getAdSize() {
        return type;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public ImageRequest getImage() {
        return image;
    }

    public String getPlacement() {
        return placement;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    /** The placement is the key the stored default ads are found by. */
    @Override
    public String getKey() {
        return placement;
    }

    /** The network the server named as the ad's source ("src"). */
    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /** When the ad was received. */
    public long getCachedTime() {
        return cachedTime;
    }

    @Override
    public boolean isValid() {
        return adUrl != null && image != null;
    }
}
