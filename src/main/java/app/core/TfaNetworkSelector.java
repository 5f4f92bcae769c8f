/*
 * Gives PPA, TFA and TFVA a primary set of TapJoy, AdColony, HyprMX and Millennial; the fallback
 * set is the same minus Millennial. Both are rebuilt as new HashSets on each call.
 */
package app.core;

import java.util.HashSet;
import java.util.Set;

/**
 * Selects networks for TapJoy, AdColony, HyprMX, and Millennial
 * 
 */
public class TfaNetworkSelector implements NetworkSelector {
    @Override
    public Set<AdNetwork> getNetworks() {
        final Set<AdNetwork> rest = new HashSet<AdNetwork>();
        rest.add(AdNetwork.TapJoy);
        rest.add(AdNetwork.AdColony);
        rest.add(AdNetwork.HyprMX);
        rest.add(AdNetwork.Millennial);
        return rest;
    }

    @Override
    public Set<AdNetwork> getFallbackNetworks() {
        final Set<AdNetwork> ret = new HashSet<AdNetwork>();
        ret.add(AdNetwork.TapJoy);
        ret.add(AdNetwork.AdColony);
        ret.add(AdNetwork.HyprMX);
        return ret;
    }
}
