/*
 * Maps survey-reward networks to adapters; only PeanutLabsOferwall is handled, with a NullAd, and
 * any other network returns null.
 */
package app.core;

public class SurveyRewardAdFactory
{
    public static AdInterface create(AdNetwork network) {
        AdInterface target = null;
        switch (network) {
            case PeanutLabsOferwall:
                target = new NullAd();
                break;
            default:
                // Unknown ad adapter
                Preconditions2.check(BuildFlags.DEBUG, "Unhandled survey reward. type = " + network);
                break;
        }
        return target;
    }
}
