package app.core;

/**
 * Handles creating request to get SM2M VAST XML ads.
 */
public class VastTagAdRequest extends InneractiveAdRequest {

    public VastTagAdRequest(String siteId) {
        super(2109, siteId);

        baseUrl = "http://m2m1.inner-active.mobi/simpleM2M/vastTag";
    }
}
