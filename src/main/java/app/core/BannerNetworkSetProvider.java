/*
 * Supplies the allowed ad network type strings per preference key; only BANNER has networks here,
 * and every other key gets an empty set.
 */
package app.core;

import java.util.HashSet;
import java.util.Set;

public class BannerNetworkSetProvider implements NetworkSets {
   
   /**
    * Builds a new set on each call, so callers may change it freely.
    */
   public Set<String> bannerNetworks() {
      Set<String> allowed = new HashSet<String>();
      allowed.add(AdNetwork.Nexage.getType());
      allowed.add(AdNetwork.Smaato.getType());
      allowed.add(AdNetwork.Inneractive.getType());
      allowed.add(AdNetwork.AiMatch.getType());
      allowed.add(AdNetwork.Pinger.getType());
      return allowed;
   }

   @Override
   public Set<String> networksFor(PreferenceKey key) {
      switch (key) {
         case BANNER: return bannerNetworks();
      }
      return new HashSet<String>();
   }

}
