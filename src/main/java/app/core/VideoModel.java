package app.core;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The video of a native video ad, read from the ad's JSON body in the keys of the other native
 * fields: "Video_URL" the media file, "Click_URL" and "Click_Pixels" the click-through,
 * "Impression_Pixels" and "Error_Pixels", and "Tracking_Events" an object of pixel arrays keyed by
 * the VAST event names. A body that is not JSON gives a model without a video. Serializable, so
 * it travels to the full-screen video screen.
 */
public class VideoModel implements VideoAd {

    private final AdType adType;
    private String videoUrl;
    private VideoClicks videoClicks;
    private final ArrayList<String> impressions = new ArrayList<String>();
    private final ArrayList<String> errorUrls = new ArrayList<String>();
    private final HashMap<AdEventType, List<String>> trackingUrls = new HashMap<AdEventType, List<String>>();

    public VideoModel(AdType adType, String body) {
        this.adType = adType;
        try {
            JSONObject json = JSONObjectInstrumentation.init(body);
            String url = json.optString("Video_URL");
            videoUrl = url.isEmpty() ? null : url;
            videoClicks = new VideoClicks(json.optString("Click_URL"), pixels(json.optJSONArray("Click_Pixels")));
            impressions.addAll(pixels(json.optJSONArray("Impression_Pixels")));
            errorUrls.addAll(pixels(json.optJSONArray("Error_Pixels")));
            JSONObject events = json.optJSONObject("Tracking_Events");
            if (events != null) {
                for (AdEventType event : AdEventType.values()) {
                    JSONArray urls = events.optJSONArray(event.name());
                    if (urls != null) {
                        trackingUrls.put(event, pixels(urls));
                    }
                }
            }
        } catch (JSONException e) {
            AdlibLogger.getInstance().logThrowable(adType, e);
            videoClicks = new VideoClicks(null, new ArrayList<String>());
        }
    }

    private static ArrayList<String> pixels(JSONArray array) {
        ArrayList<String> list = new ArrayList<String>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                String url = array.optString(i);
                if (!url.isEmpty()) {
                    list.add(url);
                }
            }
        }
        return list;
    }

    @Override
    public HashMap<AdEventType, List<String>> getTrackingUrls() {
        return trackingUrls;
    }

    @Override
    public VideoClicks getVideoClicks() {
        return videoClicks;
    }

    @Override
    public List<String> getImpressions() {
        return impressions;
    }

    @Override
    public String getVideoUrl() {
        return videoUrl;
    }

    @Override
    public List<String> getErrorUrl() {
        return errorUrls;
    }
}
