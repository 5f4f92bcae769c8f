/*
 * Wraps an MMAdView as an AdLibView and forwards its ad callbacks to an AdViewListener. Load,
 * click and caching events go to the listener at once, while overlay launch and failure are posted
 * as message codes 0 and 1 to a Handler and delivered in handleMessage. Display and the presented
 * report are both gated on the AdLibSettings enabled flag.
 */
package com.galvidex.adlib.ad.views;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.millennialmedia.android.MMAdView;
import com.galvidex.ppa.AdLibSettings;
import com.galvidex.ppa.AdLibView;
import com.galvidex.ppa.AdViewCallback;
import com.galvidex.ppa.AdViewListener;

import java.util.Hashtable;

public class CustomMMFSAView extends MMAdView implements Handler.Callback, MMAdView.MMAdListener, AdLibView {
   private AdViewCallback callback;
   private AdViewListener listener;
   private Handler handler;

   public CustomMMFSAView(Activity activity, String apid, String adType, int refreshInterval, Hashtable<String, String> metadata, AdViewCallback callback) {
      super(activity, apid, adType, refreshInterval, metadata);
      this.callback = callback;
      // A Handler built without a Looper binds to the constructing thread's Looper, so the posted
      // callbacks run on that thread.
      this.handler = new Handler(this);
      this.setListener(this);
   }

   /**
    * The stored listener is dereferenced by every callback, so it must be set before the ad
    * produces events.
    */
   public void setListener(AdViewListener listener) {
      this.listener = listener;
   }

   private void postMessage(MMAdView view, int what) {
      Message msg = new Message();
      msg.obj = view;
      msg.what = what;
      this.handler.sendMessage(msg);
   }

   @Override
   public void MMAdReturned(MMAdView view) {
      this.listener.onLoaded((AdLibView)view, "load finish");
   }

   @Override
   public void MMAdFailed(MMAdView view) {
      // Code 1 is reported later through handleMessage as onLoadFailed.
      this.postMessage(view, 1);
   }

   @Override
   public void MMAdClickedToOverlay(MMAdView view) {
      this.listener.onEvent((AdLibView)view, "clicked to overlay");
   }

   @Override
   public void MMAdOverlayLaunched(MMAdView view) {
      this.postMessage(view, 0);
   }

   @Override
   public void MMAdRequestIsCaching(MMAdView view) {
      this.listener.onEvent((AdLibView)view, "caching in progress");
   }

   @Override
   public void MMAdCachingCompleted(MMAdView view, boolean success) {
      if(success) {
         this.listener.onEvent((AdLibView)view, "caching complete");
         if(AdLibSettings.getInstance().isEnabled()) {
            // A successful cache does not show the ad unless the setting is enabled.
            view.display();
         }
      } else {
         this.listener.onEvent((AdLibView)view, "caching failed");
         // A failed cache takes the same deferred path as MMAdFailed, so the listener sees both
         // caching failed and load failed.
         this.postMessage(view, 1);
      }

   }

   // what == 0: overlay launched, what == 1: load failed
   @Override
   public boolean handleMessage(Message msg) {
      boolean returnValue = true;
      MMAdView adView = null;
      switch(msg.what) {
      case 0:
         adView = (MMAdView)msg.obj;
         if(AdLibSettings.getInstance().isEnabled()) {
            this.listener.onPresented((AdLibView)adView, "presented");
         }
         break;
      case 1:
         adView = (MMAdView)msg.obj;
         this.listener.onLoadFailed((AdLibView)adView, "load failed");
         break;
      default:
         // Returning false lets the Handler fall through to its own handleMessage for unknown
         // codes.
         returnValue = false;
      }

      return returnValue;
   }

   @Override
   public AdViewCallback getCallback() {
      return this.callback;
   }
}
