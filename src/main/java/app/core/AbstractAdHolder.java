/*
 * Base for video ads that holds one AdRequest, always reports itself as interactive, and judges
 * readiness by passing that request to AdUtils.isAdReady.
 */
package app.core;

public abstract class AbstractAdHolder implements VideoAd {
   
   private AdRequest ad;

   public AbstractAdHolder(AdRequest ad) {
      this.ad = ad;
   }

   @Override
   public boolean isInteractive() {
      return true;
   }

   @Override
   public boolean isReady() {
      return AdUtils.isAdReady(ad);
   };

   @Override
   public AdRequest getAd() {
      return ad;
   }
}
