/*
 * Handles the ad server's answer to one request made by AbstractAdController.requestAd and turns
 * it into controller state, reading and writing the owner's fields directly. A returned ad is
 * either refused, when it is an ExternalAdResponse in an InReadTopAdContainer, or it becomes the
 * owner's adContent and is prepared. A server error clears the loading flags and takes the owner's
 * failure path.
 */
package app.core;

import tv.melsadex.utils.MelsadexError;

class AdLoadCallback implements AdEventListener {

    final AbstractAdController owner;

    AdLoadCallback(AbstractAdController owner) {
        this.owner = owner;
    }

    @Override
    public void onAd(AdInstance ad) {
        // External responses are refused in a top in-read container. The container is told the ad
        // failed, the ad reports error 405, and InternalError carrying the additional error "405"
        // is tracked and passed to onAdLoadingFailed.
        if (this.owner.registry instanceof InReadTopAdContainer && ad != null && ad instanceof ExternalAdResponse) {
            this.owner.registry.onAdFailed();

            if (this.owner.activity != null) {
                ad.notifyError(this.owner.activity.getApplicationContext(), 405);
            }
            MelsadexError cat405Error = MelsadexError.InternalError;
            cat405Error.setAdditionalError("405");

            if (this.owner.activity != null && this.owner.adSlot != null) {
                this.owner.adSlot.trackError(this.owner.activity.getApplicationContext(), this.owner.placementId, cat405Error);
            }

            this.owner.onAdLoadingFailed(cat405Error);
        } else {
            if (this.owner.activity != null) {
                // With no activity, as after clean(), no content is created and adContent keeps
                // its current value, so nothing is prepared when that value is null.
                this.owner.adContent = this.owner.createAdContent(this.owner.activity, this.owner.configuration, ad);
            }

            if (this.owner.adContent != null) {
                this.owner.adContent.prepareAd(ad, this.owner.containerVisible);

                if (this.owner.activity != null && this.owner.adSlot != null) {
                    this.owner.adSlot.trackAdAvailable(this.owner.activity.getApplicationContext(), this.owner.placementId);
                }

                if(owner.activity != null && ad != null) {
                    RemoteLog.init(owner.activity.getApplicationContext(), "https://cdn.melsadex.tv/media/sdk/1.0.2/sumologic.json").logEvent("adRequestResult", "pid", this.owner.placementId, "type",this.getClass().getSimpleName(), "container",this.owner.registry.getClass().getSimpleName(),"instanceId", System.identityHashCode(this),"success", true, "mediafile", ad.getMediaFile());
                }
            }
        }
    }

    @Override
    public void onError(MelsadexError error) {
        SdkLog.info(AbstractAdController.LOG_TAG, "Fail to load the Ad : " + error.toString());

        this.owner.loading = false;
        this.owner.adLoaded = false;

        this.owner.registry.onAdFailed();

        if (this.owner.activity != null && this.owner.adSlot != null) {
            this.owner.adSlot.trackError(this.owner.activity.getApplicationContext(), this.owner.placementId, error);
        }

        this.owner.onAdLoadingFailed(error);
    }
}
