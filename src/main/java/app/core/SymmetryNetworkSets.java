/*
 * Lists the network type strings the SYMMETRY platform may use for banner, rect and full-screen
 * slots; each builder returns a new HashSet, and networksFor picks one by preference key.
 */
package app.core;

import java.util.HashSet;
import java.util.Set;

public class SymmetryNetworkSets implements NetworkSets {
    public Set<String> bannerNetworks() {
        final Set<String> tmp = new HashSet<String>();
        tmp.add(AdNetwork.Inline.getType());
        tmp.add(AdNetwork.Pinger.getType());
        tmp.add(AdNetwork.Millennial.getType());
        tmp.add(AdNetwork.Nexage.getType());
        tmp.add(AdNetwork.Smaato.getType());
        tmp.add(AdNetwork.MillennialPerformance.getType());
        tmp.add(AdNetwork.MillennialSdkStatic.getType());
        tmp.add(AdNetwork.Att.getType());
        tmp.add(AdNetwork.AiMatch.getType());
        tmp.add(AdNetwork.Inneractive.getType());
        // Symmetry uses plain Aerserv, which the SLC and SLB banner list does not include.
        tmp.add(AdNetwork.Aerserv.getType());
        return tmp;
    }

    public Set<String> rectNetworks() {
        final Set<String> tmp = new HashSet<String>();
        tmp.add(AdNetwork.Millennial.getType());
        tmp.add(AdNetwork.MillennialSdkStatic.getType());
        tmp.add(AdNetwork.AiMatch.getType());
        tmp.add(AdNetwork.Nexage.getType());
        return tmp;
    }

    public Set<String> fullScreenNetworks() {
        final Set<String> tmp = new HashSet<String>();
        tmp.add(AdNetwork.Millennial.getType());
        tmp.add(AdNetwork.MillennialSdkStatic.getType());
        // TapJoy appears only in the full-screen list.
        tmp.add(AdNetwork.TapJoy.getType());
        tmp.add(AdNetwork.AiMatch.getType());
        return tmp;
    }

    @Override
    public Set<String> networksFor(final PreferenceKey key) {
        switch (key) {
            case BANNER:
                return bannerNetworks();
            case RECT:
                return rectNetworks();
            case FULL_SCREEN:
                return fullScreenNetworks();
            // NATIVE_AD, VIDEO_REWARD and the VAST cache keys have no case here and get an empty
            // set.
            default:
                return new HashSet<String>();
        }
    }
}
