/*
 * Runs on the UI thread, posted by MillennialNativeAdapter.loadAd. It starts loading the owner's
 * native ad with the owner's activity and metadata; the outcome is later reported through the
 * adapter's listener.
 */
package app.core;

import com.millennialmedia.MMException;

class MillennialNativeLoader implements Runnable {
   final MillennialNativeAdapter owner;

   MillennialNativeLoader(MillennialNativeAdapter adapter) {
      this.owner = adapter;
   }

   @Override
   public void run() {
      try {
         this.owner.nativeAd.load(this.owner.getActivity(), this.owner.metadata);
      } catch (MMException e) {
         this.owner.request.log("Couldn\'t load native ad");
         AdlibLogger.getInstance().logThrowable(this.owner.request.getLogArea(), e);
         this.owner.semaphore.release();
      }

   }
}
