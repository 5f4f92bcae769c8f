/*
 * Maps a native-ad network to its adapter; several networks share one adapter class.
 */
package app.core;

public class NativeAdFactory {

    /**
     * Paired networks fall through to the same adapter: both InMobi entries give
     * AdRequestWithLocale, both OpenX entries give NetworkAwareAdRequest, and FlurryApi and
     * FlurryApi2 give AdRequestSetup, while Flurry alone gives FlurryNativeAdListener. Any other
     * network leaves target null after the debug check.
     */
    public static AdInterface create(AdNetwork network) {
        AdInterface target = null;
        switch (network) {
            case InMobiStory:
            case InMobiAction:
                target = new AdRequestWithLocale();
                break;
            case Facebook:
                target = new FacebookNativeViewAdapter();
                break;
            case OpenXStory:
            case OpenXAction:
                target = new NetworkAwareAdRequest();
                break;
            case GoogleSdkNative:
                target = new GoogleNativeViewAdapter();
                break;
            case InneractiveNative:
                target = new InneractiveNativeAdapter();
                break;
            case AiMatch:
                target = new AdRequestPopulator();
                break;
            case Flurry:
                target = new FlurryNativeAdListener();
                break;
            case Pinger:
                target = new PingerNativeRequestImplementor();
                break;
            case TapJoyOfferwall:
                target = new TapjoyAdRequest();
                break;
            case TripleLift:
                target = new SimpleAdRequest();
                break;
            case MillennialSdkNative:
                target = new MillennialNativeAdListener();
                break;
            case FlurryApi:
            case FlurryApi2:
                target = new AdRequestSetup();
                break;
            default:
                Preconditions2.check(BuildFlags.DEBUG, "Unhandled native ad. type = " + network);
                break;
        }
        return target;
    }
}
