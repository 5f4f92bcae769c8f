/*
 * Click handler for a PingerNativeAdView. It opens the owner's AdConfig landing page, then reports
 * a click event using the config's impression URL list.
 */
package app.core;

import android.view.View;

class NativeClickListener implements View.OnClickListener {
    final PingerNativeAdView owner;

    NativeClickListener(PingerNativeAdView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        AdUtils.openLandingPage(owner.context, owner.adRequest, ((AdConfig) owner.adObject).getLandingPage());
        AdUtils.trackEvent(owner.adRequest.getAdType(), "click", ((AdConfig) owner.adObject).getImpressionUrls());
    }

}
