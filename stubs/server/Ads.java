// Stand-in for the app's own ad server (/adServer/connect and the ad fetch URL it hands out): it has no ads to give.
package server;

import java.util.ArrayList;
import java.util.List;

final class Ads {
    private Ads() {
    }

    static void register(final Backend b) {
        b.route("POST /adServer/connect", c -> connect(c));
        b.route("GET /adServer/ad", c -> fetch(c));
    }

    /** The ad set-up for the signed-in user: where to fetch, report impressions and clicks, with its targeting. */
    private static Object connect(Call c) throws ApiError {
        Backend.Account a = c.requireUser();
        return Json.obj("url", c.baseUrl() + "/adServer/ad", "impressionURL", c.baseUrl() + "/adServer/impression",
                "clickURL", c.baseUrl() + "/adServer/click", "target", "uid=" + a.id);
    }

    /** Fetches carry no sign-in (the user is in the URL's target). The server holds no campaigns, so every fetch of the asked type is answered with the no-ad marker. */
    private static Object fetch(Call c) {
        String type = c.params.get("type");
        List<Object> ads = new ArrayList<Object>();
        ads.add(Json.obj("src", "Pinger", "adId", "NoAd", "type", type == null ? "" : type));
        return ads;
    }
}
