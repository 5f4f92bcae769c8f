/*
 * Native video variant of AiMatchNativeAd: it parses a JSON body like its parent, but requires
 * only image, title and text, builds a VideoModel from the raw body, and wires taps to open the
 * video. Impression reporting happens in two steps. trackUniqueImpression stores a report URL per
 * ad type in AdPreferences, and prepareVideo later sends and clears it unless a click has set
 * clicked. That flag is shared with VideoClickListener.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoNativeAd extends AiMatchNativeAd {

   /**
    * Starts false and is set by VideoClickListener, so prepareVideo reports the stored impression
    * unless a tap launched the video.
    */
   boolean clicked;

   @Override
   protected void renderAd(ViewGroup adLayout, Object object, NativeAdRenderListener listener) {
      renderNative(adLayout, (AdResponse) object, listener);
   }

   public VideoNativeAd(Context context, AdResponse response, AdRequest ad) {
      super(context, response, ad);
      // Runs after super, so the request is flagged as native video before any rendering.
      ad.setNativeVideo(true);
   }

   @Override
   protected void renderNative(ViewGroup adLayout, AdResponse response, NativeAdRenderListener listener) {
      try {
         final JSONObject json = JSONObjectInstrumentation.init(response.getBody());
         // Unlike AiMatchNativeAd, the image comes from "Native_Image" and click pixels from
         // "First_Tap_Trackers". No type or click URL is required.
         final String imageUrl = json.optString("Native_Image");
         final String title = json.optString("Title");
         final String description = json.optString("Text");
         // Built from the ad type and the whole body; both click listeners receive it and the
         // activity gets it as an extra.
         final VideoModel videoModel = new VideoModel(adRequest.getAdType(), response.getBody());
         
         impressionPixels = AdUtils.parsePixels(json.optJSONArray("Impression_Pixels"));
         uniqueImpressionPixels = AdUtils.parsePixels(json.optJSONArray("Impression_Unique_Pixels"));
         clickPixels = AdUtils.parsePixels(json.optJSONArray("First_Tap_Trackers"));
         
         // type and clickUrl are not checked here, because a tap opens the video rather than a
         // URL.
         List<String> errors = new ErrorListBuilder()
            .add("icon", imageUrl)
            .add("title", title)
            .add("description", description)
            .build();
         if (errors.isEmpty()) {
            adRequest.setImageUrl(imageUrl);
            String sponsorLabel = !TextUtils.isEmpty(adRequest.getSponsoredLabel()) ? adRequest.getSponsoredLabel()
                  : json.optString("Sponsored_Label");
            String buttonLabel = !TextUtils.isEmpty(adRequest.getButtonLabel()) ? adRequest.getButtonLabel()
                  : json.optString("Button_Label");
            renderData(container, title, description, imageUrl, null, buttonLabel, sponsorLabel,
                  new VideoClickListener(this, videoModel), listener);
            // The view is looked up in adLayout, not container; if the layout has no such view,
            // the text area gets no listener of its own.
            View nativeTextArea = adLayout.findViewById(R.id.default_native_text_area);
            if (nativeTextArea != null) {
               nativeTextArea.setOnClickListener(new NativeVideoClickListener(this, videoModel));
            }
         } else {
            listener.onAdFailed(container, this, new ErrorMessage("Some of the resources are missing",
                  formatErrors(errors)));
         }
      } catch (JSONException ex) {
         listener.onAdFailed(container, this, new ErrorMessage("Parsing error", ex.getMessage()));
      }
   }
   
   @Override
   protected void trackUniqueImpression() {
      super.trackUniqueImpression();         
      // The parent's unique pixels fire first. The report URL is then built from the current
      // request, with 0 and null as the other arguments, and stored under the ad type so
      // prepareVideo can send it later.
      String impressionReport = ImpressionReportManager.buildImpressionFromSession(adRequest, 0, null).getFullUrl();
      AdPreferences.getInstance().setVideoImpressionUrl(impressionReport, adRequest.getAdType());
   }
   
   @Override
   public void prepareVideo() {
      super.prepareVideo();
      // the stored impression is only reported when the video was not opened by a click
      if (!clicked) {
         AdType adType = adRequest.getAdType();
         String impressionReport = AdPreferences.getInstance().getVideoImpressionUrl(adType);
         ImpressionReportManager.report(adType, new ImpressionReportRequest(impressionReport));
         // Cleared after reporting so the next prepareVideo does not read the same stored URL
         // again.
         AdPreferences.getInstance().clearVideoImpressionUrl(adType);
      }
   }

}
