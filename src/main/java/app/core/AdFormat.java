package app.core;

/**
 * The waterfalls the ad library loads, each for one ad type. The default formats stand for the
 * app's own default banner and rect ads.
 */
public enum AdFormat {
    BANNER(AdType.BANNER, true),
    RECT(AdType.RECT, true),
    FULL_SCREEN(AdType.FULL_SCREEN, true),
    NATIVE_AD(AdType.NATIVE_AD, true),
    VIDEO_REWARD(AdType.VIDEO_REWARD, true),
    SURVEY_REWARD(AdType.SURVEY_REWARD, false),
    BANNER_DEFAULT(AdType.BANNER, false),
    RECT_DEFAULT(AdType.RECT, false);

    private final AdType adType;
    private final boolean restartIfInterrupted;

    AdFormat(AdType adType, boolean restartIfInterrupted) {
        this.adType = adType;
        this.restartIfInterrupted = restartIfInterrupted;
    }

    public AdType getAdType() {
        return adType;
    }

    public String getValue() {
        return adType.getValue();
    }

    /**
     * Whether a waterfall of this format cut short (by the app going away) is loaded again when
     * ads restart.
     */
    public boolean restartIfInterrupted() {
        return restartIfInterrupted;
    }
}
