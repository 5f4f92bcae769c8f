/*
 * Click handler for native video ads: it fires the ad's click pixels, launches VideoActivity with
 * the video model and request details as extras, then marks the ad as clicked.
 */
package app.core;

import android.content.Intent;
import android.view.View;

import com.galvidex.adlib.activities.VideoActivity;

class VideoClickListener implements View.OnClickListener {

   final VideoNativeAd videoAd;
   final VideoModel videoModel;
   
   VideoClickListener(VideoNativeAd videoAd, VideoModel videoModel) {
      this.videoAd = videoAd;
      this.videoModel = videoModel;
   }

   @Override
   public void onClick(View v) {
      AdUtils.trackPixels(videoAd.adRequest.getAdType(), "click", videoAd.clickPixels);
      Intent intent = new Intent(videoAd.context, VideoActivity.class);
      intent.setFlags(0);
      intent.putExtra("video_model", videoModel);
      intent.putExtra("ad_type", videoAd.adRequest.getAdType());
      intent.putExtra("ad_src", videoAd.adRequest.getAdNetwork().getType());
      // The cast selects the Serializable overload of putExtra.
      intent.putExtra("ad_id", (java.io.Serializable) videoAd.adRequest.getAdId());
      intent.putExtra("waterfall_latency", videoAd.adRequest.getWaterfallStats().getLatency());
      videoAd.context.startActivity(intent);
      // Set only after the activity is started; VideoNativeAd.prepareVideo checks this flag to
      // skip reporting the stored impression.
      videoAd.clicked = true;
   }
}
