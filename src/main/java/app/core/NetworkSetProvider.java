/*
 * Maps each preference key to the set of ad network type strings allowed to fill it. networksFor
 * dispatches on the key to one builder method per placement kind; the three VAST cache keys share
 * one set, and keys without a case get an empty set. Every builder creates a fresh HashSet on each
 * call, so a caller can modify its result without affecting later calls or other keys. A network
 * may appear in several sets; for example, AiMatch is allowed for banner, rect, full screen and
 * native.
 */
package app.core;

import java.util.HashSet;
import java.util.Set;

public class NetworkSetProvider implements NetworkSets {
   
   /**
    * The widest list, holding both plain and VAST-prefixed types. A type added here becomes
    * eligible only for the BANNER key; each placement kind has its own list, so a network meant
    * for several placements must be added to each builder.
    */
   public Set<String> bannerNetworks() {
      Set<String> allowed = new HashSet<String>();
      allowed.add(AdNetwork.Inline.getType());
      allowed.add(AdNetwork.Pinger.getType());
      allowed.add(AdNetwork.Millennial.getType());
      allowed.add(AdNetwork.MillennialPerformance.getType());
      allowed.add(AdNetwork.MillennialSdkStatic.getType());
      allowed.add(AdNetwork.MillennialSdkNative.getType());
      allowed.add(AdNetwork.Nexage.getType());
      allowed.add(AdNetwork.NexagePerformance.getType());
      allowed.add(AdNetwork.VASTNexage.getType());
      allowed.add(AdNetwork.Smaato.getType());
      allowed.add(AdNetwork.SmaatoPremium.getType());
      allowed.add(AdNetwork.Att.getType());
      allowed.add(AdNetwork.AiMatch.getType());
      allowed.add(AdNetwork.VASTAiMatch.getType());
      allowed.add(AdNetwork.Inneractive.getType());
      allowed.add(AdNetwork.GoogleAdExchange.getType());
      allowed.add(AdNetwork.Rubicon.getType());
      allowed.add(AdNetwork.OpenX.getType());
      allowed.add(AdNetwork.Flurry.getType());
      allowed.add(AdNetwork.FlurryApi.getType());
      allowed.add(AdNetwork.FlurryApi2.getType());
      allowed.add(AdNetwork.TapJoyOfferwall.getType());
      allowed.add(AdNetwork.XAd.getType());
      allowed.add(AdNetwork.JiWire.getType());
      allowed.add(AdNetwork.Outbrain.getType());
      allowed.add(AdNetwork.Facebook.getType());
      allowed.add(AdNetwork.FacebookSdkVideo.getType());
      allowed.add(AdNetwork.InMobiAction.getType());
      allowed.add(AdNetwork.TripleLift.getType());
      allowed.add(AdNetwork.Aerserv.getType());
      allowed.add(AdNetwork.VASTAerserv.getType());
      allowed.add(AdNetwork.FlurrySdkVideo.getType());
      allowed.add(AdNetwork.VASTvDopia.getType());
      allowed.add(AdNetwork.GoogleSdkNative.getType());
      allowed.add(AdNetwork.VASTInMobi.getType());
      allowed.add(AdNetwork.Melsadex.getType());
      allowed.add(AdNetwork.VASTInneractive.getType());
      allowed.add(AdNetwork.VASTXad.getType());
      allowed.add(AdNetwork.Verve.getType());
      allowed.add(AdNetwork.InneractiveNative.getType());
      return allowed;
   }
   
   /**
    * Networks for RECT; this list overlaps heavily with the banner list but adds AdColony, which
    * the banner list lacks, and leaves out Pinger.
    */
   public Set<String> rectNetworks() {
      Set<String> allowed = new HashSet<String>();
      allowed.add(AdNetwork.XAd.getType());
      allowed.add(AdNetwork.Millennial.getType());
      allowed.add(AdNetwork.MillennialSdkStatic.getType());
      allowed.add(AdNetwork.MillennialSdkNative.getType());
      allowed.add(AdNetwork.AiMatch.getType());
      allowed.add(AdNetwork.VASTAiMatch.getType());
      allowed.add(AdNetwork.Nexage.getType());
      allowed.add(AdNetwork.VASTNexage.getType());
      allowed.add(AdNetwork.GoogleAdExchange.getType());
      allowed.add(AdNetwork.Rubicon.getType());
      allowed.add(AdNetwork.OpenX.getType());
      allowed.add(AdNetwork.Smaato.getType());
      allowed.add(AdNetwork.AdColony.getType());
      allowed.add(AdNetwork.Flurry.getType());
      allowed.add(AdNetwork.FlurryApi.getType());
      allowed.add(AdNetwork.FlurryApi2.getType());
      allowed.add(AdNetwork.TapJoyOfferwall.getType());
      allowed.add(AdNetwork.Outbrain.getType());
      allowed.add(AdNetwork.Facebook.getType());
      allowed.add(AdNetwork.FacebookSdkVideo.getType());
      allowed.add(AdNetwork.InMobiAction.getType());
      allowed.add(AdNetwork.VASTvDopia.getType());
      allowed.add(AdNetwork.Aerserv.getType());
      allowed.add(AdNetwork.VASTAerserv.getType());
      allowed.add(AdNetwork.TripleLift.getType());
      allowed.add(AdNetwork.GoogleSdkNative.getType());
      allowed.add(AdNetwork.Melsadex.getType());
      allowed.add(AdNetwork.Inneractive.getType());
      allowed.add(AdNetwork.VASTInneractive.getType());
      allowed.add(AdNetwork.VASTInMobi.getType());
      allowed.add(AdNetwork.VASTXad.getType());
      allowed.add(AdNetwork.InneractiveNative.getType());
      return allowed;
   }
   
   /**
    * Full-screen networks; apart from videoRewardNetworks, this is the only set here that contains
    * TapJoy, as distinct from TapJoyOfferwall.
    */
   public Set<String> fullScreenNetworks() {
      Set<String> allowed = new HashSet<String>();
      allowed.add(AdNetwork.Millennial.getType());
      allowed.add(AdNetwork.MillennialPerformance.getType());
      allowed.add(AdNetwork.MillennialSdkStatic.getType());
      allowed.add(AdNetwork.AiMatch.getType());
      allowed.add(AdNetwork.VASTAiMatch.getType());
      allowed.add(AdNetwork.AdColony.getType());
      allowed.add(AdNetwork.TapJoy.getType());
      allowed.add(AdNetwork.TapJoyOfferwall.getType());
      allowed.add(AdNetwork.GoogleAdExchange.getType());
      allowed.add(AdNetwork.Rubicon.getType());
      allowed.add(AdNetwork.OpenX.getType());
      allowed.add(AdNetwork.VASTNexage.getType());
      allowed.add(AdNetwork.Flurry.getType());
      allowed.add(AdNetwork.VASTvDopia.getType());
      allowed.add(AdNetwork.VASTAerserv.getType());
      allowed.add(AdNetwork.VASTInneractive.getType());
      return allowed;
   }
   
   /**
    * Shared by BANNER_VAST_CACHE, RECT_VAST_CACHE and FULL_SCREEN_VAST_CACHE, so a change here
    * affects all three. It holds only VAST-prefixed types, but not every one listed elsewhere;
    * VASTInneractive, for example, is absent.
    */
   public Set<String> vastCacheNetworks() {
      Set<String> allowed = new HashSet<String>();
      allowed.add(AdNetwork.VASTAiMatch.getType());
      allowed.add(AdNetwork.VASTNexage.getType());
      allowed.add(AdNetwork.VASTvDopia.getType());
      allowed.add(AdNetwork.VASTAerserv.getType());
      return allowed;
   }
   
   /**
    * Networks for native placements; InMobiStory appears in this set and in no other here.
    */
   public Set<String> nativeNetworks() {
      Set<String> allowed = new HashSet<String>();
      allowed.add(AdNetwork.AiMatch.getType());
      allowed.add(AdNetwork.Pinger.getType());
      allowed.add(AdNetwork.TripleLift.getType());
      allowed.add(AdNetwork.InMobiAction.getType());
      allowed.add(AdNetwork.InMobiStory.getType());
      allowed.add(AdNetwork.Flurry.getType());
      allowed.add(AdNetwork.FlurryApi.getType());
      allowed.add(AdNetwork.FlurryApi2.getType());
      allowed.add(AdNetwork.TapJoyOfferwall.getType());
      allowed.add(AdNetwork.Facebook.getType());
      allowed.add(AdNetwork.GoogleSdkNative.getType());
      allowed.add(AdNetwork.MillennialSdkNative.getType());
      allowed.add(AdNetwork.InneractiveNative.getType());
      return allowed;
   }
   
   /**
    * Networks for video rewards; HyprMX appears only here.
    */
   public Set<String> videoRewardNetworks() {
      Set<String> allowed = new HashSet<String>();
      allowed.add(AdNetwork.AdColony.getType());
      allowed.add(AdNetwork.TapJoy.getType());
      allowed.add(AdNetwork.Flurry.getType());
      allowed.add(AdNetwork.HyprMX.getType());
      return allowed;
   }
   
   /**
    * Survey rewards come from a single network type, PeanutLabsOferwall.
    */
   public Set<String> surveyRewardNetworks() {
      Set<String> allowed = new HashSet<String>();
      allowed.add(AdNetwork.PeanutLabsOferwall.getType());
      return allowed;
   }

   @Override
   public Set<String> networksFor(PreferenceKey key) {
      // A null key makes this switch throw NullPointerException, as switching on a null enum
      // always does in Java.
      switch (key) {
         case BANNER: return bannerNetworks();
         case RECT: return rectNetworks();
         case FULL_SCREEN: return fullScreenNetworks();
         case NATIVE_AD: return nativeNetworks();
         case VIDEO_REWARD: return videoRewardNetworks();
         case SURVEY_REWARD: return surveyRewardNetworks();
         // These cases fall through, so all three cache keys return the list built by
         // vastCacheNetworks.
         case BANNER_VAST_CACHE:
         case RECT_VAST_CACHE:
         case FULL_SCREEN_VAST_CACHE:
            return vastCacheNetworks();
      }
      // Reached for any key without a case, and returns a new empty set rather than null, so
      // callers can iterate the result without a null check.
      return new HashSet<String>();
   }
}
