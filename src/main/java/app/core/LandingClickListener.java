/*
 * Click handler for a PubContentNativeAdView. It opens the landing URL it was given, then has the
 * owner send event 2 through sendRequest.
 */
package app.core;

import android.view.View;

class LandingClickListener implements View.OnClickListener {
    final PubContentNativeAdView owner;
    final String url;

    LandingClickListener(PubContentNativeAdView owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public void onClick(View view) {
        AdUtils.openLandingPage(owner.context, owner.adRequest, url);
        owner.sendRequest(2);
    }

}
