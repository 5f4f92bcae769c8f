/*
 * Serves named image and string assets from two AssetMaps and forwards impression and click
 * requests to an AdController once setController has supplied one. Before that, those requests are
 * only logged and dropped. A private lock guards the controller field, so setting it and using it
 * never interleave. The format version is the fixed value "3".
 */
package app.core;

import java.util.Arrays;
import java.util.List;

@Keep
public class TemplateAdBridge extends BaseAd implements AdController.AdHost {
   private final AssetMap<String, ImageAsset> imageAssets;
   private final AssetMap<String, String> stringAssets;
   private final Object lock = new Object();
   private final String adUnitId;
   private final AdOptions adOptions;
   private AdController adController;

   public TemplateAdBridge(String adUnitId, AssetMap<String, ImageAsset> imageAssets, AssetMap<String, String> stringAssets, AdOptions adOptions) {
      this.adUnitId = adUnitId;
      this.imageAssets = imageAssets;
      this.stringAssets = stringAssets;
      this.adOptions = adOptions;
   }

   @Override
   public String getFormatVersion() {
      return "3";
   }

   @Override
   public String getAdUnitId() {
      return this.adUnitId;
   }

   @Override
   public List<String> getAssetNames() {
      // Image asset keys first, then string asset keys
      String[] names = new String[this.imageAssets.size() + this.stringAssets.size()];
      // position is shared by both loops, so string keys follow the image keys. For example, 2
      // image keys and 3 string keys fill indexes 0-1, then 2-4.
      int position = 0;
      int stringIndex = 0;

      int imageIndex;
      for(imageIndex = 0; imageIndex < this.imageAssets.size(); ++imageIndex) {
         names[position] = this.imageAssets.keyAt(imageIndex);
         ++position;
      }

      while(stringIndex < this.stringAssets.size()) {
         names[position] = this.stringAssets.keyAt(stringIndex);
         ++position;
         ++stringIndex;
      }

      // The list is fixed-size and backed by the array, so add or remove throws
      // UnsupportedOperationException.
      return Arrays.asList(names);
   }

   @Override
   public Image getImageAsset(String name) {
      return this.imageAssets.get(name);
   }

   @Override
   public String getStringAsset(String name) {
      return this.stringAssets.get(name);
   }

   @Override
   public void recordImpression() {
      // The null check and the forwarded call run under one lock, so setController cannot swap the
      // controller between them.
      synchronized(this.lock) {
         if(this.adController != null) {
            // Both the view and the asset map are passed as null.
            this.adController.trackImpressions(null, null);
            return;
         }
         FixedTagLog.log("Attempt to perform recordImpression before ad initialized.");
      }
   }

   @Override
   public void setController(AdController controller) {
      synchronized(this.lock) {
         this.adController = controller;
      }
   }

   @Override
   public void performClick(String assetName) {
      synchronized(this.lock) {
         if(this.adController != null) {
            // Only the asset name is forwarded; every other argument is null.
            this.adController.performCustomClick(null, assetName, null, null, null);
            return;
         }
         FixedTagLog.log("Attempt to call performClick before ad initialized.");
      }
   }

   @Override
   public AdOptions getAdOptions() {
      return this.adOptions;
   }
}
