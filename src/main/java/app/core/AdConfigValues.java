package app.core;

/**
 * The three banner placement values of the app's platform, from its app ids; AdConfigParams
 * lets the server's placement list override them.
 */
public class AdConfigValues {
    private final String firstValue;
    private final String placementValue;
    private final String thirdValue;

    AdConfigValues(String firstValue, String placementValue, String thirdValue) {
        this.firstValue = firstValue;
        this.placementValue = placementValue;
        this.thirdValue = thirdValue;
    }

    public String getFirstValue() {
        return firstValue;
    }

    public String getPlacementValue() {
        return placementValue;
    }

    public String getThirdValue() {
        return thirdValue;
    }
}
