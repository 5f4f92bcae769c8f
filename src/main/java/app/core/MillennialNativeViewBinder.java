/*
 * Binds a NativeAd to an inflated layout. It tags the title, description, sponsor label, action
 * button and icon views with component names, then lets the ad update the layout. Afterwards it
 * reapplies the request's placement id as the button text and a truncated disclaimer. Validity
 * follows the ad's expiry, and unbind and destroy do nothing.
 */
package app.core;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.millennialmedia.MMException;
import com.millennialmedia.NativeAd;

class MillennialNativeViewBinder extends AdWrapperBase<NativeAd> {
    final MillennialNativeAdListener parent;

    MillennialNativeViewBinder(MillennialNativeAdListener parent, NativeAd nativeAd) {
        super(nativeAd);
        this.parent = parent;
    }

    @Override
    public boolean isValid() {
        return !ad.hasExpired();
    }

    @Override
    public void bindView(View view) {
        // Each lookup is dereferenced right away, so the layout must contain the title,
        // description, sponsor label and action button ids, or binding throws a
        // NullPointerException.
        View title = view.findViewById(ResourceIds.title);
        title.setTag("title_1");

        View body = view.findViewById(ResourceIds.description);
        body.setTag("body_1");

        View description = view.findViewById(ResourceIds.sponsor_label);
        description.setTag("disclaimer_1");

        View placeholder = view.findViewById(ResourceIds.action_button);
        placeholder.setTag("callToAction_1");

        FrameLayout.LayoutParams mediaContent = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        int dummyImageId = ResourceIds.dummy_picture;
        View iconOrLogo = view.findViewById(dummyImageId);

        // Invisible placeholder so the SDK can bind its icon image
        if (iconOrLogo == null) {
            iconOrLogo = new ImageView(AdlibManager.getInstance().getActivityWrapper());
            iconOrLogo.setLayoutParams(mediaContent);
            // Giving the new view the dummy_picture id lets a later bindView on the same layout
            // find it instead of adding a second placeholder.
            iconOrLogo.setId(dummyImageId);
            // An alpha of 0.001 keeps the view laid out and technically visible while it
            // practically cannot be seen.
            iconOrLogo.setAlpha(.001f);
            ((ViewGroup) view.findViewById(ResourceIds.icon_container)).addView(iconOrLogo);
        }

        // Tagged whether it came from the layout or was just created.
        iconOrLogo.setTag("iconImage_1");

        try {
            ad.updateLayout(view);

            // These overrides run after updateLayout, so the request's values, not the ad's, are
            // what these views end up showing.
            if (!TextUtils.isEmpty(parent.request.getPlacementId())) {
                TextView placement = (TextView) view.findViewById(ResourceIds.action_button);
                placement.setText(parent.request.getPlacementId());
            }

            TextView sponsorLabel = (TextView) view.findViewById(ResourceIds.sponsor_label);
            String disclaimer = !TextUtils.isEmpty(parent.request.getDisclaimer()) ? parent.request.getDisclaimer() : sponsorLabel.getText().toString();
            // The winning text, either the request's disclaimer or the label's current text,
            // passes through AdUtils.truncate with a limit of 12.
            sponsorLabel.setText(AdUtils.truncate(disclaimer, 12));

        } catch (MMException e) {
            // An MMException is only logged; steps after the call that threw are skipped, so the
            // view may be left partly bound.
            AdlibLogger.getInstance().logThrowable(parent.request.getAdType(), e);
        }
    }

    @Override
    public void unbind() {

    }

    @Override
    public void destroy() {

    }
}
