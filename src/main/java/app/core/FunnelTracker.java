/*
 * Turns the steps of an ad request into tracking URLs and hands each one to the listener's onUrl.
 * The steps are the placement call, the slot check, the ad call, ad availability and errors. All
 * URLs come from one track template with a step label and the pid. The ad call can arrive before
 * or after the ad outcome, and three state fields track this. Whichever comes second emits the
 * combined "ad" or "noAd-..." URL. Neither flag nor lastError is ever reset, so later calls still
 * see the state left by earlier ones.
 */
package app.core;

import android.content.Context;

import tv.melsadex.utils.MelsadexError;

public class FunnelTracker {
    private TrackingUrlListener trackingListener;
    /**
     * Set by trackAdCall, so that a later trackAdAvailable or trackError sends its follow-up URL
     * at once.
     */
    private boolean adCallMade = false;
    /**
     * Set by trackAdAvailable, so that a later trackAdCall can send the "ad" URL.
     */
    private boolean adAvailable = false;
    /**
     * Holds the last error passed to trackError. trackAdCall replays it as a noAd URL, and it is
     * never cleared.
     */
    private MelsadexError lastError;

    public FunnelTracker(TrackingUrlListener listener) {
        this.trackingListener = listener;
    }

    /**
     * Builds a "noAd" label with a suffix chosen by the error type and sends it; a null error
     * means there is nothing to report. For example, XmlError with additional error E gives
     * "noAd-vastError-E", and Timeout gives "noAd-networkError". A type with no case here, such as
     * InternalError, leaves the label as plain "noAd".
     */
    private void trackNoAd(Context context, String pid, MelsadexError melsadexError) {

        if (melsadexError == null) {
            return;
        }

        SdkLog.debug("FunnelTracker", "<<<<<<<<<<<< trackNoAd");

        String noAdError = "noAd";

        switch (melsadexError) {
            case XmlError:
                noAdError += "-vastError-" + melsadexError.getAdditionalError();
                break;
            case AdServerBadResponse:
                noAdError += "-badResponse";
                break;
            case AdServerError:
                noAdError += "-serverError";
                break;
            case WrongSettings:
                noAdError += "-settingsError";
                break;
            case ConnectionError:
            case Timeout:
                noAdError += "-networkError";
                break;
            case NotFilled:
                noAdError += "-notFilled";
                break;
            case VastParseTimeout:
                noAdError += "-parseTimeout";
                break;
        }

        // Every URL in this class is built this way, from the same template plus the label and the
        // pid, and goes straight to the listener.
        String noAdUrl = AdInstance.buildTrackingUrl(context,
                "https://t.melsadex.tv/track?action=[ACTION]&pid=[PID]&connectivity=[BANDWIDTH]&[TIMESTAMP]", noAdError, pid, null);
        this.trackingListener.onUrl(noAdUrl);
    }

    /**
     * Sends the "placementCall" URL. It changes no state, so the order of this call relative to
     * the others does not matter.
     */
    public void trackPlacementCall(Context context, String pid) {
        String url = AdInstance.buildTrackingUrl(context,
                "https://t.melsadex.tv/track?action=[ACTION]&pid=[PID]&connectivity=[BANDWIDTH]&[TIMESTAMP]", "placementCall", pid, null);
        this.trackingListener.onUrl(url);
        SdkLog.debug("FunnelTracker", "<<<<<<<<<<<< trackPlacementCall");
    }

    /**
     * Sends "slotAvailable" when avaibled is true and "noSlot" otherwise. Neither path changes
     * state.
     */
    public void trackSlot(Context context, String pid, boolean avaibled) {
        if (avaibled) {
            SdkLog.debug("FunnelTracker", "<<<<<<<<<<<< trackSlotAvailable");
            String url = AdInstance.buildTrackingUrl(context,
                    "https://t.melsadex.tv/track?action=[ACTION]&pid=[PID]&connectivity=[BANDWIDTH]&[TIMESTAMP]", "slotAvailable", pid, null);
            this.trackingListener.onUrl(url);
        } else {
            SdkLog.debug("FunnelTracker", "<<<<<<<<<<<< trackNoSlot");
            String url = AdInstance.buildTrackingUrl(context,
                    "https://t.melsadex.tv/track?action=[ACTION]&pid=[PID]&connectivity=[BANDWIDTH]&[TIMESTAMP]", "noSlot", pid, null);
            this.trackingListener.onUrl(url);
        }
    }

    /**
     * Sends "adAvailable-success" and records availability. If trackAdCall has already run, it
     * also sends "ad"; otherwise trackAdCall sends "ad" later. Calling it again after the ad call
     * sends "ad" again.
     */
    public void trackAdAvailable(Context context, String pid) {
        SdkLog.debug("FunnelTracker", "<<<<<<<<<<<< trackAdAvailable");
        String url = AdInstance.buildTrackingUrl(context,
                "https://t.melsadex.tv/track?action=[ACTION]&pid=[PID]&connectivity=[BANDWIDTH]&[TIMESTAMP]", "adAvailable-success", pid, null);
        this.trackingListener.onUrl(url);

        this.adAvailable = true;

        if (this.adCallMade) {
            SdkLog.debug("FunnelTracker", "<<<<<<<<<<<< trackAd");
            url = AdInstance.buildTrackingUrl(context,
                    "https://t.melsadex.tv/track?action=[ACTION]&pid=[PID]&connectivity=[BANDWIDTH]&[TIMESTAMP]", "ad", pid, null);
            this.trackingListener.onUrl(url);
        }
    }

    /**
     * Sends an error URL chosen by the error type and stores the error. If the ad call has already
     * been tracked, it follows with the matching noAd URL. For example, Timeout after trackAdCall
     * sends "adNotAvailable-networkError" and then "noAd-networkError". Timeout before trackAdCall
     * sends only the first URL, and trackAdCall sends the second one later.
     */
    public void trackError(Context context, String pid, MelsadexError melsadexError) {

        SdkLog.debug("FunnelTracker", "<<<<<<<<<<<< trackError");

        String error = null;

        // melsadexError must not be null: switching on a null enum throws NullPointerException.
        switch (melsadexError) {
            // InternalError and XmlError share the vast label, so additional error E gives
            // "adAvailable-error-vast-E". In trackNoAd, however, InternalError gets no suffix.
            case InternalError:
            case XmlError:
                error = "adAvailable-error-vast-" + melsadexError.getAdditionalError();
                break;
            case AdServerBadResponse:
                error = "adAvailable-error-badResponse";
                break;
            case ConnectionError:
            case Timeout:
                error = "adNotAvailable-networkError";
                break;
            case AdServerError:
                error = "adNotAvailable-serverError";
                break;
            // NotFilled sends no URL here, but it still sends "noAd-notFilled" below, or from a
            // later trackAdCall.
            case NotFilled:
                break;
            case WrongSettings:
                error = "adAvailable-error-settings";
                break;
            case VastParseTimeout:
                error = "adAvailable-error-parseTimeout";
                break;
        }

        // For NotFilled this logs the text "null", because error is still unset.
        SdkLog.debug("FunnelTracker", "<<<<<<<<<<<< " + error);

        // The error is stored before the adCallMade check, so trackAdCall can replay it if the ad
        // call comes later.
        this.lastError = melsadexError;

        // error is null for NotFilled, whose outcome is reported only through the noAd URL.
        if (error != null) {

            String url = AdInstance.buildTrackingUrl(context,
                    "https://t.melsadex.tv/track?action=[ACTION]&pid=[PID]&connectivity=[BANDWIDTH]&[TIMESTAMP]", error, pid, null);
            this.trackingListener.onUrl(url);
        }

        // lastError was just set to this error, so the noAd suffix matches the error reported
        // above.
        if (this.adCallMade) {
            this.trackNoAd(context, pid, this.lastError);
        }
    }

    /**
     * Sends "adCall" and marks the ad call as made. It then sends any outcome recorded earlier: a
     * noAd URL for a stored error and "ad" for a prior availability. If both were recorded, both
     * URLs are sent, with noAd first.
     */
    public void trackAdCall(Context context, String pid) {
        SdkLog.debug("FunnelTracker", "<<<<<<<<<<<< trackAdCall");
        String url = AdInstance.buildTrackingUrl(context,
                "https://t.melsadex.tv/track?action=[ACTION]&pid=[PID]&connectivity=[BANDWIDTH]&[TIMESTAMP]", "adCall", pid, null);
        this.trackingListener.onUrl(url);

        this.adCallMade = true;

        // an error or ad reported before the ad call is tracked now
        if (this.lastError != null) {
            this.trackNoAd(context, pid, this.lastError);
        }

        if (this.adAvailable) {
            SdkLog.debug("FunnelTracker", "<<<<<<<<<<<< trackAd");
            url = AdInstance.buildTrackingUrl(context,
                    "https://t.melsadex.tv/track?action=[ACTION]&pid=[PID]&connectivity=[BANDWIDTH]&[TIMESTAMP]", "ad", pid, null);
            this.trackingListener.onUrl(url);
        }
    }
}
