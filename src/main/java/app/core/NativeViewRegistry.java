package app.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Keeps, for each native ad request a network filled, the network's ad as the app binds its own
 * views to it, until the ad is shown.
 */
public class NativeViewRegistry {

    private static final NativeViewRegistry instance = new NativeViewRegistry();

    private final Map<AdRequest, AdWrapperBase<?>> ads = Collections.synchronizedMap(new IdentityHashMap<AdRequest, AdWrapperBase<?>>());

    public static NativeViewRegistry getInstance() {
        return instance;
    }

    public void register(AdRequest request, AdWrapperBase<?> ad) {
        ads.put(request, ad);
    }
}
