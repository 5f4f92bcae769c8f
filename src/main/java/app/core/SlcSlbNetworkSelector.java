/*
 * Gives SLC and SLB a primary set of AdColony and Millennial and an empty fallback set, building
 * new mutable sets on every call.
 */
package app.core;

import java.util.HashSet;
import java.util.Set;

/**
 * Selects AdColony and Millennial only
 * 
 */
public class SlcSlbNetworkSelector implements NetworkSelector {
    @Override
    public Set<AdNetwork> getNetworks() {
        final Set<AdNetwork> ret = new HashSet<AdNetwork>();
        ret.add(AdNetwork.AdColony);
        ret.add(AdNetwork.Millennial);
        return ret;
    }

    @Override
    public Set<AdNetwork> getFallbackNetworks() {
        return new HashSet<AdNetwork>();

    }
}
