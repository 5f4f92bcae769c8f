/*
 * Supplies the PPA app id and five placement ids as fixed string constants, with no state or
 * lookup, so every call returns the same value.
 */
package app.core;

public class PpaAppIds implements AppIdProvider {
    @Override
    public String getAppId() {
        return "YOUR_PPA_APP_ID";
    }

    @Override
    public String getPlacementIdA() {
        return "YOUR_PPA_PLACEMENT_ID_A";
    }

    @Override
    public String getPlacementIdB() {
        return "YOUR_PPA_PLACEMENT_ID_B";
    }

    @Override
    public String getPlacementIdC() {
        return "YOUR_PPA_PLACEMENT_ID_C";
    }

    @Override
    public String getPlacementIdD() {
        return "YOUR_PPA_PLACEMENT_ID_D";
    }

    @Override
    public String getPlacementIdE() {
        return "YOUR_PPA_PLACEMENT_ID_E";
    }
}
