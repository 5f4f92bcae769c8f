/*
 * Maps an ad network to a freshly created banner adapter, so callers never share adapter state
 * between calls. Several networks share one adapter class; for example, Millennial,
 * MillennialPerformance and MillennialSdkStatic all get MillennialInlineAdapter. A network without
 * a case reaches the default branch, which reports through AppAssert.fail at DEBUG level and
 * leaves the result null, so callers must handle null.
 */
package app.core;

public class BannerAdFactory {
    /**
     * The type must not be null, because a Java switch on a null enum throws NullPointerException
     * before any case is checked.
     */
    public static AdInterface createBannerAd(AdNetwork type) {
        AdInterface request = null;
        // Some networks have cases here but none in the LREC factory, where they return null: Att,
        // JiWire, Verve, FlurrySdkVideo, MillennialPerformance, NexagePerformance and
        // SmaatoPremium.
        switch (type) {
        case Aerserv:
            request = new DeviceInfoAd();
            break;
        case AiMatch:
        case VASTAiMatch:
            request = new NativeAdAdapter();
            break;
        case Att:
            request = new DefaultAdRequest();
            break;
        case Facebook:
        case FacebookSdkVideo:
            request = new FacebookNativeAdAdapter();
            break;
        case Flurry:
        case FlurrySdkVideo:
            request = new FlurryNativeAdAdapter();
            break;
        case FlurryApi:
        case FlurryApi2:
            // Both Flurry API variants build the same adapter class, so they differ only in the
            // network value the caller holds.
            request = new AdRequestBuilderAdapter();
            break;
        case GoogleAdExchange:
            request = new AdExchangeBannerAdapter();
            break;
        case GoogleSdkNative:
            request = new GoogleNativeAdAdapter();
            break;
        case Inneractive:
            // Banner Inneractive uses plain AdRequestAdapter, while the LREC factory uses
            // InneractiveLrecAdapter with a fixed 300x250 size.
            request = new AdRequestAdapter();
            break;
        case VASTInneractive:
            request = new DefaultAdapterFactory();
            break;
        case InneractiveNative:
            request = new InneractiveNativeAdapter();
            break;
        case InMobiAction:
            request = new CarrierRequestAdapter();
            break;
        case VASTInMobi:
            request = new VastInMobiRequestSetup();
            break;
        case JiWire:
            request = new BannerRequestSetup();
            break;
        case Millennial:
        case MillennialPerformance:
        case MillennialSdkStatic:
            request = new MillennialInlineAdapter();
            break;
        case MillennialSdkNative:
            request = new MillennialNativeAdapter();
            break;
        case Nexage:
        case NexagePerformance:
        case VASTNexage:
            // All three Nexage variants, including the VAST one, share VastRequestSetup here; the
            // LREC factory maps only Nexage and VASTNexage to it.
            request = new VastRequestSetup();
            break;
        case OpenX:
            request = new NetworkRequestSetup();
            break;
        case Outbrain:
            request = new SessionRequestSetup();
            break;
        case Pinger:
            request = new NullAd();
            break;
        case Rubicon:
            request = new ConnectionRequestSetup();
            break;
        case Smaato:
        case SmaatoPremium:
            request = new DeviceRequestSetup();
            break;
        case TapJoyOfferwall:
            request = new SdkRequestSetup();
            break;
        case Melsadex:
            request = new MelsadexAdapter2();
            break;
        case TripleLift:
            request = new TripleLiftAdapter();
            break;
        case VASTvDopia:
            request = new VastVdopiaAdapter();
            break;
        case VASTAerserv:
            request = new VastAerservAdapter();
            break;
        case XAd:
            request = new XadAdapter();
            break;
        case VASTXad:
            request = new VastXadAdapter();
            break;
        case Verve:
            request = new VerveAdapter();
            break;
        // AdColony and TapJoy are among the networks that end up here, since this switch has no
        // case for them.
        default:
            request = null;
            AppAssert.fail(AssertLevel.DEBUG, "Unhandled banner ad. type = " + type);
            break;
        }
        return request;
    }
}
