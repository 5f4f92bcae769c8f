/*
 * Chooses the factory for an ad type, which in turn picks the adapter for the network.
 */
package app.core;

public class AdFactory
{
    /**
     * Returns null when no adapter exists: the default case here, and the default cases of the
     * shown per-type factories, leave the result null after the debug check, so callers receive
     * null in that case.
     */
    public static AdInterface create(AdType adType, AdNetwork network) {
        AdInterface target = null;
        switch (adType) {
            case BANNER:
                target = BannerAdFactory.createBannerAd(network);
                break;

            case RECT:
                target = LrecAdFactory.createLrecAd(network);
                break;

            case FULL_SCREEN:
                target = FullScreenAdFactory.createFullScreenAd(network);
                break;

            case NATIVE_AD:
                target = NativeAdFactory.create(network);
                break;

            case VIDEO_REWARD:
                target = VideoRewardAdFactory.create(network);
                break;

            case SURVEY_REWARD:
                target = SurveyRewardAdFactory.create(network);
                break;

            default:
                Preconditions2.check(BuildFlags.DEBUG, "Unhandled adType = " + adType);
                break;
        }

        return target;
    }
}
