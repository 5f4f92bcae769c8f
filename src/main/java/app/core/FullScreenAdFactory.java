/*
 * Maps an ad network to a freshly created full-screen adapter. It handles fewer networks than the
 * banner and LREC factories, and uses full-screen adapter classes for Millennial, AdColony,
 * TapJoy, TapJoyOfferwall, GoogleAdExchange and Flurry. Any other network, for example Facebook,
 * reaches the default branch, which calls AppAssert.fail at DEBUG level and leaves the result
 * null.
 */
package app.core;

/**
 * FullScreenFactory
 */
public class FullScreenAdFactory {
    /**
     * The type must not be null, because a switch on a null enum throws NullPointerException.
     */
    public static AdInterface createFullScreenAd(AdNetwork type) {
        AdInterface request = null;
        switch (type) {
        case AiMatch:
        case VASTAiMatch:
            request = new NativeAdAdapter();
            break;
            
        case VASTNexage:
            request = new VastRequestSetup();
            break;

        case VASTvDopia:
            request = new VastVdopiaAdapter();
            break;
            
        case VASTInneractive:
            request = new DefaultAdapterFactory();
            break;
            
        case Rubicon:
            request = new ConnectionRequestSetup();
            break;
            
        case OpenX:
            request = new NetworkRequestSetup();
            break;

        case Millennial:
        case MillennialPerformance:
        case MillennialSdkStatic:
            request = new MillennialFullscreenAdapter();
            break;
            
        case AdColony:
        	request = new AdColonyFullscreenAdapter();
        	break;
            
        case TapJoy:
            request = new TapJoyFullscreenAdapter();
            break;

        case TapJoyOfferwall:
            request = new TapJoyOfferwallFullscreenAdapter();
            break;

        case GoogleAdExchange:
        	request = new AdExchangeFullscreenAdapter();
        	break;

        // Only plain Flurry is handled; FlurrySdkVideo and the Flurry API variants fall to the
        // default branch.
        case Flurry:
        	request = new FlurryFullscreenAdapter();
        	break;
        	
        case VASTAerserv:
        	request = new VastAerservAdapter();
        	break;

        default:
            request = null;
            AppAssert.fail(AssertLevel.DEBUG, "Unhandled full-screen ad. type = "+type);
            break;
        }
        return request;
    }
}
