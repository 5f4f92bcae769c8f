/*
 * Click handler for a NativeAdHolder ad. It opens the click URL as a landing page using the
 * holder's context and request. It then reports a click event for the single tracking URL, wrapped
 * in a one-element list.
 */
package app.core;

import android.view.View;

import java.util.Arrays;

class ArrayClickListener implements View.OnClickListener {
     final NativeAdHolder owner;
     final String clickUrl;
     final String trackingUrl;

    ArrayClickListener(NativeAdHolder owner, String clickUrl, String trackingUrl) {
        this.owner = owner;
        this.clickUrl = clickUrl;
        this.trackingUrl = trackingUrl;
    }

    @Override
    public void onClick(View view) {
        AdUtils.openLandingPage(owner.context, owner.adRequest, clickUrl);
        AdUtils.trackEvent(owner.adRequest.getAdType(), "click", Arrays.asList(new String[]{trackingUrl}));
    }

}
