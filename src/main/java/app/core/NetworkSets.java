package app.core;

import java.util.Set;

/**
 * Defines a function which, per PreferenceKey, provides the set of network
 * types which may be used for it. Implementations return an empty set where
 * no networks apply.
 */
public interface NetworkSets {
    /**
     * Entries are AdNetwork type strings, so compare them with getType() and not with enum values.
     */
    Set<String> networksFor(final PreferenceKey key);

}
