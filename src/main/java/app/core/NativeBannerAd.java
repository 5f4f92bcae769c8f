/*
 * Builds an AerServPlacementRequest for the placement with the age from AdUtils.getAge(1), adding
 * the current location only when isLocationEligible approves the request; getRequestBuilder
 * returns it, or null before prepare runs.
 */
package app.core;

public class NativeBannerAd extends AbstractAdRequest {

    private AerServPlacementRequest nativeBannerView;
    
    @Override
    public void prepare(AdLoadContext context, AdPreferences preferences, AdRequest request, AdPlacementBase placement) {
        nativeBannerView = new AerServPlacementRequest(placement.getPlacement());
        
        nativeBannerView.setAge(AdUtils.getAge(1));
        
        if (isLocationEligible(request)) {
            nativeBannerView.setLocation(getLocation());
        }
    }

    @Override
    public BaseAdRequest getRequestBuilder() {
        return nativeBannerView;
    }
 }
