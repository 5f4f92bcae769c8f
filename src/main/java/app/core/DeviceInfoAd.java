/*
 * Builds a BannerView request for the placement, filled with the carrier, a tablet or phone device
 * type and the value of AdUtils.getAge(1); getRequestBuilder returns it, or null before prepare
 * runs.
 */
package app.core;

public class DeviceInfoAd extends AbstractAdRequest {
    BannerView adView;

    @Override
    public void prepare(AdLoadContext context, AdPreferences preferences, AdRequest request, AdPlacementBase placement) {
        adView = new BannerView(placement.getPlacement());
        
        adView.setCarrier(AdUtils.getCarrier(context.getContext()));
        adView.setType(AdUtils.isTablet(context.getContext())?"tablet":"phone");
        adView.setAge(AdUtils.getAge(1));
    }

    @Override
    public BaseAdRequest getRequestBuilder() {
        return adView;
    }
}
