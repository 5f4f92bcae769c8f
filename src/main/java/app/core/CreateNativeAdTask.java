/*
 * Runnable that builds the Facebook NativeAd for the owner's placement and stores it in
 * owner.nativeAd, the field LoadAdTask reads. It then records the placement id on the owner's
 * request and tracks that request with the placement as the trackId extra.
 */
package app.core;

import com.facebook.ads.NativeAd;

import java.util.HashMap;
import java.util.Map;

class CreateNativeAdTask implements Runnable {
        
    final FacebookNativeAdAdapter owner;
    final AdPlacementBase slot;

    CreateNativeAdTask(FacebookNativeAdAdapter owner, AdPlacementBase slot) {
        this.owner = owner;
        this.slot = slot;
    }

    @Override
    public void run() {
        // Create native ad: 
        owner.nativeAd = new NativeAd(owner.getContext(), slot.getPlacement());

        // Wrap extras:
        final Map<String, String> extras = new HashMap<String, String>();
        extras.put("trackId", slot.getPlacement());

        owner.request.setPlacementId(slot.getPlacement());

        AdUtils.trackRequest( 
            owner.request.getRequestId(), 
            owner.request.getAdUnit().getType(),
            owner.request.getNetwork(), extras);
    }

}
