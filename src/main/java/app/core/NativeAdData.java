/*
 * Holds the fields of a native ad given to the constructor and returns them through the
 * BaseNativeAd getters, some under different names. setController stores an AdController under a
 * lock, and getRenderer wraps whatever controller is current through AdRenderers. releaseResources
 * clears every field, so it should be the last call on an instance. getFormatVersion builds its
 * string at runtime with decodeString instead of returning a literal.
 */
package app.core;

import android.os.Bundle;
import android.view.View;

import java.util.List;

@Keep
public class NativeAdData extends BaseNativeAd implements AdController.AdHost {
   /**
    * decodeIndexB is read and decodeIndexA is written only in decodeString's branch for a null
    * key.
    */
   private static int decodeIndexB = 1;
   private double starRating;
   private String store;
   private String headline;
   private List<ImageAsset> images;
   private String advertiser;
    /**
     * Byte table that decodeString reads from, subtracting one entry from the running value for
     * each output byte after the first.
     */
    private static final byte[] decodeKey = {127, -17, -81, -47};
    private static int decodeSeed = 253;
    private static int decodeIndexA = 0;

   private MediaContent mediaContent;
   private AdOptions adOptions;
   private Image icon;
   private String body;
   private String callToAction;
   private View mediaView;
   private AdController adController;
   private Object lock = new Object();
   private Bundle extras;

   public NativeAdData(String headline, List images, String advertiser, Image icon, String callToAction, double starRating, String body, String store, AdOptions adOptions, Bundle extras, MediaContent mediaContent, View mediaView) {
      this.headline = headline;
      this.images = images;
      this.advertiser = advertiser;
      this.icon = icon;
      this.callToAction = callToAction;
      this.starRating = starRating;
      this.body = body;
      this.store = store;
      this.adOptions = adOptions;
      this.extras = extras;
      this.mediaContent = mediaContent;
      this.mediaView = mediaView;
   }

   @Override
   public String getFormatVersion() {
      // intern() makes repeated calls return the same String instance.
      return decodeString((short)0, (byte)0, (byte)-1).intern();
   }

   @Override
   public String getHeadline() {
      return this.headline;
   }

   @Override
   public List getImages() {
      return this.images;
   }

   @Override
   public String getTitle() {
      // Title, image and footer come from the advertiser, icon and store fields.
      return this.advertiser;
   }

   @Override
   public Image getImage() {
      return this.icon;
   }

   @Override
   public String getBody() {
      return this.body;
   }

   @Override
   public String getCallToAction() {
      return this.callToAction;
   }

   @Override
   public String getFooter() {
      return this.store;
   }

   @Override
   public double getStarRating() {
      return this.starRating;
   }

   @Override
   public AdOptions getAdOptions() {
      return this.adOptions;
   }

   @Override
   public Bundle getExtras() {
      return this.extras;
   }

   /**
    * After this, getters return null or 0, getRenderer sees no controller, and setController
    * throws NullPointerException because synchronizing on the null lock fails.
    */
   @Override
   public void releaseResources() {
      this.headline = null;
      this.images = null;
      this.advertiser = null;
      this.icon = null;
      this.callToAction = null;
      this.starRating = 0.0D;
      this.body = null;
      this.store = null;
      this.adOptions = null;
      this.extras = null;
      this.lock = null;
      this.adController = null;
      this.mediaContent = null;
      this.mediaView = null;
   }

   @Override
   public MediaContent getMediaContent() {
      return this.mediaContent;
   }

   public View getMediaView() {
      return this.mediaView;
   }

   @Override
   public AdRenderer getRenderer() {
      // Before setController runs, or after releaseResources, the controller passed here is null.
      return AdRenderers.of(this.adController);
   }

   @Override
   public String getAdUnitId() {
      return "";
   }

   @Override
   public void setController(AdController controller) {
      synchronized(this.lock) {
         this.adController = controller;
      }
   }

   /**
    * The output length is 1 - lengthParam * 4, and the first byte is startParam * 2 + 50. Key
    * reads start at offsetParam + 5, because keyIndex starts at offsetParam + 4 and is incremented
    * before each read. Each stored value is cast to byte, so only its low 8 bits are kept.
    */
   private static String decodeString(short lengthParam, byte startParam, byte offsetParam) {
      int keyIndex = offsetParam + 4;
      byte[] key = decodeKey;
      int length = 1 - lengthParam * 4;
      int current = startParam * 2 + 50;
      int outIndex = -1;
      byte[] result = new byte[length];
      int lastIndex = length - 1;

      // With no key, decodeIndexA is set from decodeIndexB and the start value becomes lastIndex
      // minus keyIndex.
      if(key == null) {
         int counter = decodeIndexB + 7;
         decodeIndexA = counter % 128;
         counter %= 2;
         current = lastIndex + -keyIndex;
      }

      // The return check comes before the key read, so a one-byte result never touches the key.
      do {
         ++outIndex;
         result[outIndex] = (byte)current;
         ++keyIndex;
         if(outIndex == lastIndex) {
            // With a high byte of 0, each byte becomes the char of its unsigned value.
            return new String(result, 0);
         }

         current += -key[keyIndex];
      } while(true);
   }
}
