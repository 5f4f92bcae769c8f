/*
 * Maps a video-reward network to its adapter: Flurry, HyprMX, AdColony and TapJoy each get their
 * own reward adapter, and any other network returns null after the debug check.
 */
package app.core;

public class VideoRewardAdFactory
{
    public static AdInterface create(AdNetwork network)
    {
        AdInterface target = null;
        switch (network) {
            case Flurry:
                target = new FlurryRewardAd();
                break;

            case HyprMX:
                target = new HyprMxRewardAd();
                break;

            case AdColony:
                target = new AdColonyRewardAd();
                break;

            case TapJoy:
                target = new TapJoyRewardAd();
                break;
            default:
                Preconditions2.check(BuildFlags.DEBUG, "Unhandled video reward. type = " + network);
                break;
        }

        return target;
    }
}
