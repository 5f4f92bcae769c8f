/*
 * Declares the calls an ad object forwards to once a controller is attached: view registration,
 * touch handling, click and impression tracking. The nested AdHost is the receiving side: it takes
 * the controller through setController and supplies the unit id, options and format version.
 */
package app.core;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

public interface AdController {
   View getAdView();

   /**
    * assetViews maps asset names to weak references, so the registered views can still be
    * garbage-collected.
    */
   void registerViews(View view, Map<String, WeakReference<View>> assetViews);

   void unregisterViews(View view, Map<String, WeakReference<View>> assetViews);

   Context getContext();

   void handleTouch(MotionEvent event);

   void trackClick(View view, Map<String, WeakReference<View>> assetViews, JSONObject clickData, View adView);

   void untrackView(View view);

   void performCustomClick(View view, String assetName, JSONObject clickData, Map<String, WeakReference<View>> assetViews, View adView);

   void trackImpressions(View view, Map<String, WeakReference<View>> assetViews);

   public interface AdHost {
      void setController(AdController controller);

      String getAdUnitId();

      AdOptions getAdOptions();

      String getFormatVersion();
   }
}
