/*
 * Click handler for a JsonNativeAdView. It opens the landing page for the stored click URL. It
 * then passes the stored tracking URL list to AdUtils.trackEvent as a click event.
 */
package app.core;

import android.view.View;

import java.util.List;

class ClickTrackingListener implements View.OnClickListener {
    final JsonNativeAdView owner;
    final String clickUrl;
    final List trackingUrls;

    ClickTrackingListener(JsonNativeAdView owner, String clickUrl, List trackingUrls) {
        this.owner = owner;
        this.clickUrl = clickUrl;
        this.trackingUrls = trackingUrls;
    }

    @Override
    public void onClick(View view) {
        AdUtils.openLandingPage(owner.context, owner.adRequest, clickUrl);
        AdUtils.trackEvent(owner.adRequest.getAdType(), "click", trackingUrls);
    }

}
