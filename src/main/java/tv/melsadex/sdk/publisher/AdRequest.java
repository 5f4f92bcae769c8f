/*
 * An ad controller configured through its Builder. The constructor hands the activity, placement,
 * listener and configuration to AbstractAdController. For the inReadTop format it also sets an
 * InReadTopAdContainer on the view as the registry. createAdContent() then picks the content class
 * by the kind of ad instance and makes the registry its content listener.
 */
package tv.melsadex.sdk.publisher;

import android.app.Activity;

import app.core.AbstractAdController;
import app.core.AdLifecycleListener;
import app.core.AdInstance;
import app.core.BrowserAdContent;
import app.core.DisplayAdContent;
import app.core.ExternalAdResponse;
import app.core.InReadTopAdContainer;
import app.core.WebViewAdInstance;
import tv.melsadex.sdk.adContent.AdContent;
import tv.melsadex.sdk.adContent.views.BaseInReadTopAdView;

/**
 * One ad of a placement, in the format and view it was built with. Load it with load(); it
 * reports through its container and the ad server client of {@link AbstractAdController}.
 */
public class AdRequest extends AbstractAdController {

    /**
     * Private: instances come only from Builder.build().
     */
    private AdRequest(Builder builder) {
        super(builder.activity, builder.placementId, builder.listener, builder.configuration);
        if (builder.format == AdFormat.inReadTop) {
            // Takes the application context, not the activity. With any other format, or a null
            // one, registry is not set here.
            this.registry = new InReadTopAdContainer(builder.activity.getApplicationContext(), this, builder.adView, builder.configuration);
        }
    }

    @Override
    protected AdContent createAdContent(Activity activity, MelsadexConfiguration configuration, AdInstance adInstance) {
        // The kinds are checked in this order, and any other kind of instance gets null content.
        if (adInstance instanceof ExternalAdResponse) {
            DisplayAdContent content = new DisplayAdContent(activity, configuration);
            content.setContentListener(registry);
            return content;
        }
        if (adInstance instanceof WebViewAdInstance) {
            BrowserAdContent content = new BrowserAdContent(activity, configuration);
            content.setContentListener(registry);
            return content;
        }
        return null;
    }

    public static class Builder {
        private final Activity activity;
        private final String placementId;
        private BaseInReadTopAdView adView;
        private AdFormat format;
        private MelsadexConfiguration configuration;
        private AdLifecycleListener listener;

        /**
         * Activity and placement are fixed here; the other settings stay null unless they are set.
         */
        public Builder(Activity activity, String placementId) {
            this.activity = activity;
            this.placementId = placementId;
        }

        public Builder setAdView(BaseInReadTopAdView adView) {
            this.adView = adView;
            return this;
        }

        public Builder setFormat(AdFormat format) {
            this.format = format;
            return this;
        }

        public Builder setConfiguration(MelsadexConfiguration configuration) {
            this.configuration = configuration;
            return this;
        }

        public Builder setListener(AdLifecycleListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Each call makes a new AdRequest from the current settings.
         */
        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
