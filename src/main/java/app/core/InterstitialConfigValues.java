package app.core;

/**
 * The interstitial placement of the app's platform, from its app ids.
 */
public class InterstitialConfigValues {
    private final String placementSize;

    InterstitialConfigValues(String placementSize) {
        this.placementSize = placementSize;
    }

    public String getPlacementSize() {
        return placementSize;
    }
}
