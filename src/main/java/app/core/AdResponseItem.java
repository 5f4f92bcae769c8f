package app.core;

/**
 * An ad the app's ad server returned for a placement: the page its click opens, its image, and
 * the ids and type it came with. The default banner and rect ads are kept in the database.
 */
public class AdResponseItem implements Validatable<AdResponseItem> {

    private final String adUrl;
    private final ImageRequest image;
    private String adId;
    private String requestedAdId;
    private String type;
    private String placement;
    private final long cachedTime;

    public AdResponseItem(String adUrl, ImageRequest image) {
        this.adUrl = adUrl;
        this.image = image;
        this.cachedTime = System.currentTimeMillis();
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

    /** When the ad was received. */
    public long getCachedTime() {
        return cachedTime;
    }

    @Override
    public boolean isValid() {
        return adUrl != null && image != null;
    }
}
