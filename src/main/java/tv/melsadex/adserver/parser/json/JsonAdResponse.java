package tv.melsadex.adserver.parser.json;

import java.util.List;

/**
 * The ad server's answer to an ad request: the ads it gives, possibly none.
 */
public class JsonAdResponse {

    private List<JsonAdData> ads;

    public boolean hasAd() {
        return ads != null && !ads.isEmpty();
    }

    public List<JsonAdData> getAds() {
        return ads;
    }

    @Override
    public String toString() {
        return "JsonAdResponse{ads=" + ads + "}";
    }
}
