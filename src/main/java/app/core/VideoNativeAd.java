package app.core;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Native ad whose tap opens a video player instead of a click URL. Its impression report is held
 * until the video is prepared.
 */
public class VideoNativeAd extends NativeAd2 {

   /**
    * Set by VideoClickListener after it starts the video activity. prepareVideo reads it to skip
    * the stored impression report. It is package-private so the listener can write it.
    */
   boolean clicked;

   @Override
   protected void renderObject(ViewGroup adLayout, Object object, AdEventListener2 listener) {
      renderNative(adLayout, (AdResponse) object, listener);
   }

   public VideoNativeAd(Context context, AdResponse response, AdRequest ad) {
      super(context, response, ad);
      // Runs after super, so the context is marked as native video before any rendering.
      ad.setNativeVideo(true);
   }

   @Override
   protected void renderNative(ViewGroup adLayout, AdResponse response, AdEventListener2 listener) {
      try {
         final JSONObject json = JSONObjectInstrumentation.init(response.getBody());
         // Unlike NativeAd2, the image comes from "Native_Image" and click pixels from
         // "First_Tap_Trackers". No type or click URL is required.
         final String imageUrl = json.optString("Native_Image");
         final String title = json.optString("Title");
         final String description = json.optString("Text");
         final VideoModel videoModel = new VideoModel(adHolder.getAdType(), response.getBody());
         
         impressionPixels = AdUtils.parsePixels(json.optJSONArray("Impression_Pixels"));
         uniqueImpressionPixels = AdUtils.parsePixels(json.optJSONArray("Impression_Unique_Pixels"));
         clickPixels = AdUtils.parsePixels(json.optJSONArray("First_Tap_Trackers"));
         
         // Only image, title and text are checked. A missing key yields an empty string from
         // optString, not null.
         List<String> errors = new ErrorListBuilder()
            .add("icon", imageUrl)
            .add("title", title)
            .add("description", description)
            .build();
         if (errors.isEmpty()) {
            adHolder.setImageUrl(imageUrl);
            // A label already set on the holder wins over the one in the response.
            String sponsorLabel = !TextUtils.isEmpty(adHolder.getSponsoredLabel()) ? adHolder.getSponsoredLabel()
                  : json.optString("Sponsored_Label");
            String buttonLabel = !TextUtils.isEmpty(adHolder.getButtonLabel()) ? adHolder.getButtonLabel()
                  : json.optString("Button_Label");
            showNativeAd(viewContext, title, description, imageUrl, null, buttonLabel, sponsorLabel,
                  new VideoClickListener(this, videoModel), listener);
            // The text area starts the video through a different listener, and only if the layout
            // contains that view.
            View nativeTextArea = adLayout.findViewById(R.id.default_native_text_area);
            if (nativeTextArea != null) {
               nativeTextArea.setOnClickListener(new NativeVideoClickListener(this, videoModel));
            }
         } else {
            listener.onError(viewContext, this, new AdErrors.AdError2("Some of the resources are missing",
                  describeMissing(errors)));
         }
      } catch (JSONException ex) {
         listener.onError(viewContext, this, new AdErrors.AdError2("Parsing error", ex.getMessage()));
      }
   }
   
   @Override
   protected void trackUniqueImpression() {
      // Unique impression pixels fire first through the parent. The full impression report is only
      // built and stored per ad type here; it is sent later from prepareVideo.
      super.trackUniqueImpression();         
      String impressionReport = AdEvents.buildImpressionReport(adHolder.getAdType(), adHolder.getAdNetwork().getType(),
            adHolder.getAdId(), adHolder.getAdContext().getWaterfallIndex(), adHolder.getAdContext()
                  .getWaterfallLatency(), AdEnvironment.getInstance().getRefreshInterval(), 0, 
                  adHolder.getStats(), adHolder.getImpressionUrls(),
                  adHolder.getAdContext().getCachedAdCount(),
                  adHolder.getAdContext().getDoublePrefetchMode(),
                  adHolder.getAdContext().getCount(), 0, null,
                  adHolder.getDisplayTime(), adHolder.getCachedTime(), adHolder.getCpImpression(), adHolder.getPrevGuid()).getFullUrl();
      AdConfig.getInstance().setVideoImpressionUrl(impressionReport, adHolder.getAdType());
   }
   
   @Override
   public void prepareVideo() {
      super.prepareVideo();
      // the stored impression is only reported when the video was not opened by a click
      if (!clicked) {
         AdType adType = adHolder.getAdType();
         String impressionReport = AdConfig.getInstance().getVideoImpressionUrl(adType);
         AdEvents.report(adType, new ImpressionReportRequest(impressionReport));
         AdConfig.getInstance().clearVideoImpressionUrl(adType);
      }
   }

}
