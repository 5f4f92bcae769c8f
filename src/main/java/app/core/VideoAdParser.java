/*
 * Posted by VideoAdAdapter.start. It reads title, text and optional sponsor and button labels from
 * the JSON body into the request, then creates a banner or full-screen video view wired to a new
 * VideoEventListener, and finally loads the video described by the same body.
 */
package app.core;

import android.text.TextUtils;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.galvidex.adlib.video.VideoExoBannerView;
import com.galvidex.adlib.video.VideoExoView;

import org.json.JSONObject;

class VideoAdParser implements Runnable {
    final VideoAdAdapter parent;

    VideoAdParser(VideoAdAdapter parent) {
        this.parent = parent;
    }

    @Override
    public void run() {

        try {
            JSONObject json = JSONObjectInstrumentation.init(parent.adRequest.getBody());
            // Title and Text are required, since getString throws when either is missing; the two
            // labels are optional and are applied only when non-empty.
            parent.adResponse.setTitle(json.getString("Title"));
            parent.adResponse.setBody(json.getString("Text"));
            String sponsorLabel = json.optString("Sponsored_Label");
            if (!TextUtils.isEmpty(sponsorLabel)) {
                parent.adResponse.setSponsoredLabel(sponsorLabel);
            }
            String actionLabel = json.optString("Button_Label");
            if (!TextUtils.isEmpty(actionLabel)) {
                parent.adResponse.setButtonLabel(actionLabel);
            }

            // Banners get a banner height of 100 and the banner-specific view; every other ad type
            // uses VideoExoView.
            if (parent.adResponse.getAdType() == AdType.BANNER) {
                parent.adResponse.setBannerHeight(100);
                parent.videoView = new VideoExoBannerView(parent.getActivity(), parent.adResponse, parent.new VideoEventListener());
            } else {
                parent.videoView = new VideoExoView(parent.getActivity(), parent.adResponse, parent.new VideoEventListener());
            }

            parent.videoView.loadVideo(new VideoModel(parent.adResponse.getAdType(), parent.adRequest.getBody()));

        } catch (Exception e) {
            // Any failure, whether in the JSON or in view creation, is logged and the semaphore is
            // released so the waiter still wakes. videoReady stays false in that case, and
            // videoView may still be null.
            parent.adResponse.addLog("Unable to parse aiMatch ad: " + e.getMessage());
            parent.semaphore.release();
        }
    }
}
