/*
 * Supplies interstitial placement values: the banner placement comes from a config snapshot read
 * once at class load, while rect and full-screen placements are fixed strings.
 */
package app.core;

public class InterstitialAdConfig extends AdPlacementBase {
    
    private static InterstitialConfigValues settings = AdlibManager
            .getInstance().getAdPolicyParams().getInterstitialConfigValues();
    private String size;
    
    public InterstitialAdConfig(AdRequest context) {
        super(context);
        // Full-screen requests get 320x480; every other ad type falls back to 300x250.
        size = context.getAdType() == AdType.FULL_SCREEN ? "320x480"
                : "300x250";
    }
    
    @Override
    protected String getBannerPlacement() {
        return settings.getPlacementSize();
    }
    
    
    @Override
    protected String getRectPlacement() {
        return "PLACEHOLDER_ID_1";
    }
    
    
    @Override
    protected String getFullScreenPlacement() {
        return "PLACEHOLDER_ID_2";
    }
    
    public String getSize() {
        return size;
    }
}
