/*
 * Renders a native ad from a JSON response body: renderAd casts the payload and calls
 * renderNative, which reads the text fields and three pixel lists, checks the required fields,
 * then either hands them to renderData or reports failure to the listener. The pixel lists are
 * kept in fields so impression tracking and NativeAdClickListener can fire them later.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AiMatchNativeAd extends AdErrorType {

   /**
    * Filled by renderNative and read by the tracking methods and by NativeAdClickListener, so they
    * stay null until a body has been parsed.
    */
   protected List<String> uniqueImpressionPixels;
   protected List<String> impressionPixels;
   protected List<String> clickPixels;
   
   @Override
   protected void renderAd(ViewGroup adLayout, Object object, NativeAdRenderListener listener) {
      renderNative(adLayout, (AdResponse)object, listener);
   }
   
   public AiMatchNativeAd(Context context, AdResponse response, AdRequest ad) {
      super(context, response, ad);
   }
   
   protected void renderNative(ViewGroup adLayout, AdResponse response, NativeAdRenderListener listener) {
      try {
         // optString returns an empty string for a missing key, so absent fields show up in the
         // error list below; a malformed body throws JSONException, caught at the end.
         final JSONObject json = JSONObjectInstrumentation.init(response.getBody());
         final String type = json.optString("Type");
         final String icon = json.optString("Image");
         final String title = json.optString("Title");
         final String description = json.optString("Text");
         final String clickUrl = json.optString("Click_URL");
         
         impressionPixels = AdUtils.parsePixels(json.optJSONArray("Impression_Pixels"));
         uniqueImpressionPixels = AdUtils.parsePixels(json.optJSONArray("Impression_Unique_Pixels"));
         clickPixels = AdUtils.parsePixels(json.optJSONArray("Click_Pixels"));
         
         List<String> errors = new ErrorListBuilder()
            .add("type", type)
            .add("icon", icon)
            .add("title", title)
            .add("description", description)
            .add("clickUrl", clickUrl)
            .build();
         if (errors.isEmpty()) {
            adRequest.setImageUrl(icon);
            // A non-empty label on the request wins, else the body's value is used; for example,
            // an empty request label and a Sponsored_Label of "Ad" in the body give "Ad".
            String sponsorLabel = !TextUtils.isEmpty(adRequest.getSponsoredLabel()) ? adRequest.getSponsoredLabel() 
                  : json.optString("Sponsored_Label");
            String buttonLabel = !TextUtils.isEmpty(adRequest.getButtonLabel()) ? adRequest.getButtonLabel() 
                  : json.optString("Button_Label");
            // The listener captures clickUrl so a tap opens it and fires clickPixels.
            renderData(container, title, description, icon, null, 
                  buttonLabel, sponsorLabel, new NativeAdClickListener(this, clickUrl), listener);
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
      // Fires the pixels parsed from Impression_Unique_Pixels, tagged with the request's ad type.
      AdUtils.trackPixels(adRequest.getAdType(), "unique_impression", uniqueImpressionPixels);
   }

   @Override
   protected void trackImpression() {
      AdUtils.trackPixels(adRequest.getAdType(), "impression", impressionPixels);
   }
}
