/*
 * Lists, for each ad preference key, the network type strings the SLC and SLB platforms may use.
 * networksFor is the entry point: it dispatches the key to one builder method, and each builder
 * fills a new HashSet from AdNetwork getType values, so callers can modify the result without
 * affecting later calls. The sets hold type strings, not AdNetwork constants as the selectors do.
 * Full screen and video reward yield empty sets, so those placements get no networks here.
 */
package app.core;

import java.util.HashSet;
import java.util.Set;

public class SlcSlbNetworkSets implements NetworkSets {
    /**
     * This is the broadest list: banner slots take the plain, performance, SDK and VAST variants
     * of most networks, including Inline and Pinger, which the rect list omits.
     */
    public Set<String> bannerNetworks() {
        final Set<String> tmp = new HashSet<String>();
        tmp.add(AdNetwork.Inline.getType());
        tmp.add(AdNetwork.Pinger.getType());
        tmp.add(AdNetwork.Millennial.getType());
        tmp.add(AdNetwork.MillennialPerformance.getType());
        tmp.add(AdNetwork.MillennialSdkStatic.getType());
        tmp.add(AdNetwork.MillennialSdkNative.getType());
        tmp.add(AdNetwork.Nexage.getType());
        tmp.add(AdNetwork.NexagePerformance.getType());
        tmp.add(AdNetwork.VASTNexage.getType());
        tmp.add(AdNetwork.Smaato.getType());
        tmp.add(AdNetwork.SmaatoPremium.getType());
        tmp.add(AdNetwork.Att.getType());
        tmp.add(AdNetwork.AiMatch.getType());
        tmp.add(AdNetwork.VASTAiMatch.getType());
        tmp.add(AdNetwork.Inneractive.getType());
        tmp.add(AdNetwork.GoogleAdExchange.getType());
        tmp.add(AdNetwork.Rubicon.getType());
        tmp.add(AdNetwork.OpenX.getType());
        tmp.add(AdNetwork.Flurry.getType());
        tmp.add(AdNetwork.FlurryApi.getType());
        tmp.add(AdNetwork.FlurryApi2.getType());
        tmp.add(AdNetwork.XAd.getType());
        tmp.add(AdNetwork.JiWire.getType());
        tmp.add(AdNetwork.Outbrain.getType());
        tmp.add(AdNetwork.Facebook.getType());
        tmp.add(AdNetwork.InMobiAction.getType());
        tmp.add(AdNetwork.TripleLift.getType());
        tmp.add(AdNetwork.VASTAerserv.getType());
        tmp.add(AdNetwork.FlurrySdkVideo.getType());
        tmp.add(AdNetwork.VASTvDopia.getType());
        tmp.add(AdNetwork.GoogleSdkNative.getType());
        tmp.add(AdNetwork.Melsadex.getType());
        tmp.add(AdNetwork.VASTInneractive.getType());
        tmp.add(AdNetwork.VASTInMobi.getType());
        tmp.add(AdNetwork.VASTXad.getType());
        tmp.add(AdNetwork.Verve.getType());
        tmp.add(AdNetwork.InneractiveNative.getType());
        return tmp;
    }

    /**
     * Rect differs from banner both ways: it adds AdColony, which banner lacks, and drops entries
     * such as Pinger, Att, JiWire and Verve.
     */
    public Set<String> rectNetworks() {
        final Set<String> tmp = new HashSet<String>();
        tmp.add(AdNetwork.XAd.getType());
        tmp.add(AdNetwork.Millennial.getType());
        tmp.add(AdNetwork.MillennialSdkStatic.getType());
        tmp.add(AdNetwork.MillennialSdkNative.getType());
        tmp.add(AdNetwork.AiMatch.getType());
        tmp.add(AdNetwork.VASTAiMatch.getType());
        tmp.add(AdNetwork.Nexage.getType());
        tmp.add(AdNetwork.VASTNexage.getType());
        tmp.add(AdNetwork.GoogleAdExchange.getType());
        tmp.add(AdNetwork.Rubicon.getType());
        tmp.add(AdNetwork.OpenX.getType());
        tmp.add(AdNetwork.Smaato.getType());
        tmp.add(AdNetwork.AdColony.getType());
        tmp.add(AdNetwork.Flurry.getType());
        tmp.add(AdNetwork.FlurryApi.getType());
        tmp.add(AdNetwork.FlurryApi2.getType());
        tmp.add(AdNetwork.Outbrain.getType());
        tmp.add(AdNetwork.Facebook.getType());
        tmp.add(AdNetwork.InMobiAction.getType());
        tmp.add(AdNetwork.VASTvDopia.getType());
        tmp.add(AdNetwork.VASTAerserv.getType());
        tmp.add(AdNetwork.TripleLift.getType());
        tmp.add(AdNetwork.GoogleSdkNative.getType());
        tmp.add(AdNetwork.Melsadex.getType());
        tmp.add(AdNetwork.VASTInneractive.getType());
        tmp.add(AdNetwork.VASTInMobi.getType());
        tmp.add(AdNetwork.VASTXad.getType());
        tmp.add(AdNetwork.InneractiveNative.getType());
        return tmp;
    }

    /**
     * Always empty, so no network is offered for full-screen slots on these platforms.
     */
    public Set<String> fullScreenNetworks() {
        return new HashSet<String>();
    }

    /**
     * Only four VAST variants take part in caching; VASTInneractive, VASTInMobi and VASTXad appear
     * in banner and rect but not here.
     */
    public Set<String> vastCacheNetworks() {
        final Set<String> vastCacheNetworks = new HashSet<String>();
        vastCacheNetworks.add(AdNetwork.VASTAiMatch.getType());
        vastCacheNetworks.add(AdNetwork.VASTNexage.getType());
        vastCacheNetworks.add(AdNetwork.VASTvDopia.getType());
        vastCacheNetworks.add(AdNetwork.VASTAerserv.getType());
        return vastCacheNetworks;
    }

    /**
     * The native set includes InMobiStory, which neither banner nor rect lists.
     */
    public Set<String> nativeAdNetworks() {
        final Set<String> nativeAdNetworks = new HashSet<String>();
        nativeAdNetworks.add(AdNetwork.AiMatch.getType());
        nativeAdNetworks.add(AdNetwork.Pinger.getType());
        nativeAdNetworks.add(AdNetwork.TripleLift.getType());
        nativeAdNetworks.add(AdNetwork.InMobiAction.getType());
        nativeAdNetworks.add(AdNetwork.InMobiStory.getType());
        nativeAdNetworks.add(AdNetwork.Flurry.getType());
        nativeAdNetworks.add(AdNetwork.FlurryApi.getType());
        nativeAdNetworks.add(AdNetwork.FlurryApi2.getType());
        nativeAdNetworks.add(AdNetwork.Facebook.getType());
        nativeAdNetworks.add(AdNetwork.GoogleSdkNative.getType());
        nativeAdNetworks.add(AdNetwork.MillennialSdkNative.getType());
        nativeAdNetworks.add(AdNetwork.InneractiveNative.getType());
        return nativeAdNetworks;
    }

    /**
     * Always empty, like the full-screen set.
     */
    public Set<String> videoRewardNetworks() {
        return new HashSet<String>();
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
            case NATIVE_AD:
                return nativeAdNetworks();
            case VIDEO_REWARD:
                return videoRewardNetworks();
            // All three VAST cache keys share one list, so a change to vastCacheNetworks applies
            // to banner, rect and full-screen caching alike.
            case BANNER_VAST_CACHE:
            case RECT_VAST_CACHE:
            case FULL_SCREEN_VAST_CACHE:
                return vastCacheNetworks();

            // Keys not listed above fall here; a new key added to PreferenceKey gets no networks
            // until a case is added for it.
            default:
                return new HashSet<String>();
        }
    }
}
