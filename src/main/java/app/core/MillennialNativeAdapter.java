/*
 * Loads a Millennial native ad through the Millennial SDK and signals completion by releasing the
 * inherited semaphore. onLoad posts a MillennialNativeCreator to the UI thread, unless
 * MillennialInlineAdapter reports an inline load in progress. loadAd then posts a
 * MillennialNativeLoader, or releases at once when no native ad exists. The inner listener sets
 * adLoaded on success and stores an error message on failure, releasing the semaphore in both
 * cases. getAdObject hands out the ad only after a successful load.
 */
package app.core;

import com.millennialmedia.NativeAd;

public class MillennialNativeAdapter extends BaseAdAdapter {
   protected NativeAd nativeAd;
   /**
    * Set to true only by the listener's onLoaded; while it is false, getAdObject returns null even
    * if nativeAd is set.
    */
   private boolean adLoaded;
   protected NativeAd.NativeAdMetadata metadata;

   @Override
   protected void onLoad(AdLoadContext c, AdPreferences prefs, AdPlacementBase placement) {
      // When an inline load is flagged, only a log line is written and no creator is posted.
      // loadAd then releases immediately unless nativeAd was already set.
      if (!MillennialInlineAdapter.loadInProgress) {
         AdUtils.runOnUiThread(new MillennialNativeCreator(this, placement));
      } else {
         this.request.log("Couldn\'t create native ad - there is an millennial html ad load in progress");
      }

   }

   @Override
   protected void loadAd() {
      if (this.nativeAd != null) {
         AdUtils.runOnUiThread(new MillennialNativeLoader(this));
      } else {
         // With no native ad to load, the semaphore is released right away so the waiting side is
         // not left blocked.
         this.semaphore.release();
      }

   }

   @Override
   protected Object getAdObject() {
      return this.adLoaded?this.nativeAd:null;
   }

   /**
    * onLoaded sets adLoaded before calling this, so a waiter woken by the release already sees
    * getAdObject return the ad.
    */
   protected void handleLoaded(NativeAd nativeAd) {
      this.semaphore.release();
   }

   protected void handleClick() {
      AdUtils.reportClick(this.getContext(), this.request, (AdTrackingRecord)null);
   }

   class NativeAdListener implements NativeAd.NativeListener {
      NativeAdListener() {
      }

      @Override
      public void onLoaded(NativeAd nativeAd) {
         AdlibLogger.getInstance().error(MillennialNativeAdapter.this.request.getLogArea(), "[MillennialNativeSdkImplementor] Millennial native ad loaded");
         // The flag is set before handleLoaded releases the semaphore, so the ad is visible to
         // getAdObject by the time waiters resume.
         MillennialNativeAdapter.this.adLoaded = true;
         MillennialNativeAdapter.this.handleLoaded(nativeAd);
      }

      @Override
      public void onLoadFailed(NativeAd nativeAd, NativeAd.NativeErrorStatus nativeErrorStatus) {
         // Records the SDK error code and description for the caller. It then releases so the
         // waiting side resumes; adLoaded stays false, so getAdObject returns null.
         MillennialNativeAdapter.this.errorMessage = "Ad failed to load [errorCode=" + nativeErrorStatus.getErrorCode() + "] [description=" + nativeErrorStatus.getDescription() + "]";
         AdlibLogger.getInstance().error(MillennialNativeAdapter.this.request.getLogArea(), "[MillennialNativeSdkImplementor] Millennial native ad error: " + MillennialNativeAdapter.this.errorMessage);
         MillennialNativeAdapter.this.semaphore.release();
      }

      @Override
      public void onClicked(NativeAd nativeAd, NativeAd.ComponentName componentName, int i) {
         AdlibLogger.getInstance().error(MillennialNativeAdapter.this.request.getLogArea(), "[MillennialNativeSdkImplementor] Millennial native ad clicked");
         MillennialNativeAdapter.this.handleClick();
      }

      @Override
      public void onAdLeftApplication(NativeAd nativeAd) {
         // Only logs; it changes no adapter state and releases nothing.
         AdlibLogger.getInstance().error(MillennialNativeAdapter.this.request.getLogArea(), "[MillennialNativeSdkImplementor] Millennial native ad left application");
      }

      @Override
      public void onExpired(NativeAd nativeAd) {
         // Only logs; adLoaded is not cleared, so getAdObject still returns the expired ad object.
         AdlibLogger.getInstance().error(MillennialNativeAdapter.this.request.getLogArea(), "[MillennialNativeSdkImplementor] Millennial native ad expired");
      }
   }
}
