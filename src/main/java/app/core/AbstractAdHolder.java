package app.core;

/**
 * Readiness is delegated to AdUtils for the wrapped context, and every holder reports itself as
 * interactive.
 */
public abstract class AbstractAdHolder implements VideoAd {
   
   private AdContext ad;

   public AbstractAdHolder(AdContext ad) {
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
   public AdContext getAd() {
      return ad;
   }
}
