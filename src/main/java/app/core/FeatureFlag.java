/*
 * Lists feature flags, each carrying a fixed string name that getFeatureName returns; that string
 * can differ from the constant, as FREE_CALLING gives domesticFreeCalling.
 */
package app.core;

/**
 * Definitions of feature flags
 */
public enum FeatureFlag {
    WIFI_CALLING("wifiCalling"),
    PSTN_CALLING("pstnCalling"),
    FREE_CALLING("domesticFreeCalling"),
    VOICEMAIL_TRANSCRIPTION("voicemailTranscription"),
    ALLOW_PORTOUT("allowPortOut"),
    ALLOW_PORTIN("allowPortIn"),
    HIDE_ADS("hideAds"),
    PHONE_NOT_EXPIRABLE("phoneNotExpirable"),
    INTERNATIONAL_CALLING("internationalUnmeteredCalling"),
    SALESFORCE_INTEGRATION("salesForceIntegration");


    /**
     * Assigned only in the constructor.
     */
    private String feature;

    FeatureFlag(String feature) {
        this.feature = feature;
    }

    public String getFeatureName() {
        return feature;
    }

}
