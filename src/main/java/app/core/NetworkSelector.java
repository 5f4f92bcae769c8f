package app.core;

import java.util.Set;

/**
 * Selects a set of networks
 * 
 */
public interface NetworkSelector {
    Set<AdNetwork> getNetworks();

    /**
     * In both implementations this is a subset of getNetworks() and may be empty.
     */
    Set<AdNetwork> getFallbackNetworks();

}
