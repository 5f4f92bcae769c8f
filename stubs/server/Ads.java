// Stand-in for the app's own ad server (/adServer/connect and the ad fetch URL it hands out): it has no ads to give unless a test serves one.
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Ads {
    private Ads() {
    }

    static void register(final Backend b) {
        b.route("POST /adServer/connect", c -> connect(c));
        b.route("GET /adServer/ad", c -> fetch(b, c));
    }

    /** The ad set-up for the signed-in user: where to fetch, report impressions and clicks, with its targeting. */
    private static Object connect(Call c) throws ApiError {
        Backend.Account a = c.requireUser();
        return Json.obj("url", c.baseUrl() + "/adServer/ad", "impressionURL", c.baseUrl() + "/adServer/impression",
                "clickURL", c.baseUrl() + "/adServer/click", "target", "uid=" + a.id);
    }

    /** A campaign for fetches of a type and screen: its creative is kept as media; returns the creative's url. */
    static String serve(Backend b, String type, String screenName, String size, String contentType, byte[] creative,
                        String baseUrl) {
        synchronized (b) {
            Backend.Media media = b.store(null, contentType, creative, baseUrl);
            Map<String, Object> campaign = new LinkedHashMap<String, Object>();
            campaign.put("type", type);
            campaign.put("screenName", screenName);
            campaign.put("ad", Json.obj("src", "Pinger", "adId", "ad" + media.id, "type", size,
                    "linkurl", media.url, "imgurl", media.url));
            b.campaigns.add(campaign);
            return media.url;
        }
    }

    /**
     * Fetches carry no sign-in (the user is in the URL's target). A fetch is answered with the campaigns for its type
     * and screen; with none (the server holds none unless a test served one) with the no-ad marker.
     */
    private static Object fetch(Backend b, Call c) {
        String type = c.params.get("type");
        String screenName = c.params.get("screenName");
        List<Object> ads = new ArrayList<Object>();
        for (Map<String, Object> campaign : b.campaigns) {
            if (String.valueOf(campaign.get("type")).equals(type)
                    && String.valueOf(campaign.get("screenName")).equals(String.valueOf(screenName))) {
                ads.add(campaign.get("ad"));
            }
        }
        if (ads.isEmpty()) {
            ads.add(Json.obj("src", "Pinger", "adId", "NoAd", "type", type == null ? "" : type));
        }
        return ads;
    }
}
