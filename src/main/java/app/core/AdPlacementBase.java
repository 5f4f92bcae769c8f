package app.core;

import android.text.TextUtils;

/**
 * Base ad placement class, used for all ad types. Provides finding of placements.
 */

public abstract class AdPlacementBase {

    protected AdRequest request;

    protected String placement;

    protected boolean enabled;

    /**
     * Constructor
     *
     * @param request the ad request
     */
    public AdPlacementBase(AdRequest request) {
        this.request = request;

        enabled = AdPreferences.getInstance().isAdTestMode();

        // The type getters are called from this constructor, so an override runs before its
        // subclass's field initializers and must not read that subclass's instance fields. Types
        // without a case get an empty placement.
        switch (request.getAdType()) {
            case BANNER:
                placement = getBannerPlacement();
                break;
            case RECT:
                placement = getRectPlacement();
                break;
            case FULL_SCREEN:
                placement = getFullScreenPlacement();
                break;
            case NATIVE_AD:
                placement = getNativePlacement();
                break;
            case VIDEO_REWARD:
                placement = getVideoRewardPlacement();
                break;
            case SURVEY_REWARD:
                placement = getSurveyRewardPlacement();
                break;
            default:
                placement = "";
                break;
        }
    }

    public String getPlacement() {
        return placement;
    }

    /**
     * Apply placement list. If there is a placement in it, it overrides the original one. Note,
     * only first placement from the list is used.
     *
     * @param placementList the comma separated list of placements
     */
    public void applyPlacementList(String placementList) {
        // Only a non-empty first entry replaces the placement. Null, empty or "," leave it as is,
        // since "," splits to an empty array. For example, "p1,p2" gives "p1", and ",p2" changes
        // nothing.
        if (!TextUtils.isEmpty(placementList)) {
            String[] placements = placementList.split(",");
            if (placements.length > 0 && !TextUtils.isEmpty(placements[0])) {
                placement = placements[0];
            }
        }
    }

    protected String getBannerPlacement() {
        return "";
    }

    protected String getRectPlacement() {
        return "";
    }

    protected String getFullScreenPlacement() {
        return "";
    }

    protected String getNativePlacement() {
        return "";
    }

    protected String getVideoRewardPlacement() {
        return "";
    }

    protected String getSurveyRewardPlacement() {
        return "";
    }

    @Override
    public String toString() {
        return placement;
    }
}
