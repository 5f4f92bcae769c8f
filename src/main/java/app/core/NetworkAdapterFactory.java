/*
 * Turns an ad request into the AdSlot that will serve it, choosing the class by the network the
 * request names and passing the whole request to its constructor. The mapping is a plain switch
 * with no caching, so each call builds a new slot. Several network variants collapse onto one
 * class, and networks with no case yield null, so callers must handle a missing slot.
 */
package app.core;

/**
 * Given an ad context, vend an ad slot for it
 * 
 */
public class NetworkAdapterFactory {

    /**
     * context.getNetwork() is read once; if it returned null, switching on it would throw
     * NullPointerException before any case is tried.
     */
    public static AdSlot createAdapter(final AdRequest context) {
        switch (context.getNetwork()) {
            case AdColony:
                return new AdColonyAdapter(context);
            // AiMatch and its VAST variant share AiMatchAdapter; the request passed in still
            // carries which of the two was asked for.
            case AiMatch:
            case VASTAiMatch:
                return new AiMatchAdapter(context);
            case TripleLift:
                return new TripleLiftAdapter(context);
            case Att:
                return new AttAdapter(context);
            case Inneractive:
                return new InneractiveAdapter(context);
            case InneractiveNative:
                return new InneractiveNativeAdapter(context);
            case InMobiStory:
                return new InMobiStoryAdapter(context);
            case InMobiAction:
                return new InMobiActionAdapter(context);
            case JiWire:
                return new JiWireAdapter(context);
            // All three OpenX variants go to the same OpenXAdapter, with the request passed
            // unchanged.
            case OpenX:
            case OpenXAction:
            case OpenXStory:
                return new OpenXAdapter(context);
            case Outbrain:
                return new OutbrainAdapter(context);
            case Pinger:
                return new PingerAdapter(context);
            case Facebook:
                return new FacebookAdapter(context);
            case FacebookSdkVideo:
                return new FacebookSdkVideoAdapter(context);
            case Flurry:
                return new FlurryAdapter(context);
            case FlurrySdkVideo:
                return new FlurrySdkVideoAdapter(context);
            case FlurryApi:
                return new FlurryApiAdapter(context);
            case FlurryApi2:
                return new FlurryApi2Adapter(context);
            case GoogleAdExchange:
                return new GoogleAdExchangeAdapter(context);
            case GoogleSdkNative:
                return new GoogleSdkNativeAdapter(context);
            case Millennial:
                return new MillennialAdapter(context);
            case MillennialPerformance:
                return new MillennialPerformanceAdapter(context);
            case MillennialSdkStatic:
                return new MillennialSdkStaticAdapter(context);
            case MillennialSdkNative:
                return new MillennialSdkNativeAdapter(context);
            case Nexage:
                return new NexageAdapter(context);
            case NexagePerformance:
                return new NexagePerformanceAdapter(context);
            case Rubicon:
                return new RubiconAdapter(context);
            case Smaato:
                return new SmaatoAdapter(context);
            case SmaatoPremium:
                return new SmaatoPremiumAdapter(context);
            case TapJoyOfferwall:
                return new TapJoyOfferwallAdapter(context);
            case Melsadex:
                return new MelsadexAdapter(context);
            case VASTNexage:
                return new VastNexageAdapter(context);
            // VASTvDopia here and Verve below are built from configuration classes rather than
            // ...Adapter classes; both must still be AdSlot types for this method to compile.
            case VASTvDopia:
                return new InterstitialAdConfig(context);
            case Aerserv:
                return new AerservAdapter(context);
            case VASTAerserv:
                return new VastAerservAdapter(context);
            case VASTInMobi:
                return new VastInMobiAdapter(context);
            case VASTInneractive:
                return new VastInneractiveAdapter(context);
            case XAd:
                return new XAdAdapter(context);
            case VASTXad:
                return new VastXadAdapter(context);
            case Verve:
                return new AdConfigParams(context);

            // Networks with no case, among them Inline, TapJoy and HyprMX, get null here.
            default:
                return null;
        }
    }

}
