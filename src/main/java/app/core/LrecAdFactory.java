/*
 * Maps an ad network to a freshly created adapter for LREC placements. It mostly mirrors the
 * banner factory but has a few differences. AdColony gets AdColonyNativeAd here, and Inneractive
 * gets the fixed-size subclass. Att, JiWire, Verve, FlurrySdkVideo, MillennialPerformance,
 * NexagePerformance and SmaatoPremium have no case, so they return null after AppAssert.fail at
 * DEBUG level.
 */
package app.core;

/**
 * LREC Ad Factory
 */
public class LrecAdFactory {
    /**
     * The type must not be null, because a switch on a null enum throws NullPointerException;
     * every matched case returns a new instance.
     */
    public static AdInterface createLrecAd(AdNetwork type) {
        AdInterface request = null;
        switch (type) {
        // AdColony has a case here and in the full-screen factory, with a different adapter class
        // in each, but no case in the banner factory.
        case AdColony:
            request = new AdColonyNativeAd();
            break;
        case Aerserv:
            request = new DeviceInfoAd();
            break;
        case AiMatch:
        case VASTAiMatch:
            request = new NativeAdAdapter();
            break;
        case Facebook:
        case FacebookSdkVideo:
            request = new FacebookNativeAdAdapter();
            break;
        // Only plain Flurry maps here; FlurrySdkVideo, which the banner factory pairs with Flurry,
        // reaches the default branch.
        case Flurry:
            request = new FlurryNativeAdAdapter();
            break;
        case FlurryApi:
        case FlurryApi2:
            request = new AdRequestBuilderAdapter();
            break;
        case GoogleAdExchange:
            request = new AdExchangeBannerAdapter();
            break;
        case GoogleSdkNative:
            request = new GoogleNativeAdAdapter();
            break;
        case InMobiAction:
            request = new CarrierRequestAdapter();
            break;
        case Inneractive:
            // InneractiveLrecAdapter forces a 300x250 screen size, unlike the banner factory's plain
            // AdRequestAdapter.
            request = new InneractiveLrecAdapter();
            break;
        case VASTInneractive:
            request = new DefaultAdapterFactory();
            break;
        case InneractiveNative:
            request = new InneractiveNativeAdapter();
            break;
        case OpenX:
            request = new NetworkRequestSetup();
            break;
        case Outbrain:
            request = new SessionRequestSetup();
            break;
        // MillennialPerformance is not listed, unlike in the banner and full-screen factories, so
        // it returns null here.
        case Millennial:
        case MillennialSdkStatic:
            request = new MillennialInlineAdapter();
            break;
        case MillennialSdkNative:
            request = new MillennialNativeAdapter();
            break;
        case Nexage:
        case VASTNexage:
            request = new VastRequestSetup();
            break;
        case Rubicon:
            request = new ConnectionRequestSetup();
            break;
        // SmaatoPremium has no case here, though the banner factory gives it the same adapter as
        // Smaato.
        case Smaato:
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
        case VASTInMobi:
            request = new VastInMobiRequestSetup();
            break;
        case XAd:
            request = new XadAdapter();
            break;
        case VASTXad:
            request = new VastXadAdapter();
            break;
        default:
            request = null;
            AppAssert.fail(AssertLevel.DEBUG, "Unhandled lrec ad. type = " + type);
            break;
        }
        return request;
    }
}
